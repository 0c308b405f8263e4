/*
 * Row view for a single entry: AndroidAnnotations inflates the named layout into this
 * RelativeLayout. bind shows the entry name and loads its thumbnail sized from the view's current
 * width and height.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevia.pvpclient.objects.PvpEntry;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "activity_bamboo_gallery_entry_list_item")
public class BambooEntryListItemView extends RelativeLayout {

    /**
     * AndroidAnnotations fills this from the view whose id matches the field name, so it stays
     * null until that injection has run and bind needs it done first.
     */
    @ViewById
    TextView main_activity_entry_list_item_name;

    @ViewById
    ImageView main_activity_entry_list_item_image;

    private Context context;

    public BambooEntryListItemView(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(PvpEntry entry){
        main_activity_entry_list_item_name.setText(entry.name);
        // The size segments come from the view's current pixel size: a 200-wide, 300-high view
        // requests "/height/300/width/200/type/4". fitCenter scales the image to fit inside the
        // ImageView while keeping its aspect ratio.
        Glide.with(context)
                .load(entry.thumbnailUrl+"/height/"+getHeight()+"/width/"+getWidth()+"/type/4")
                .fitCenter()
                .into(main_activity_entry_list_item_image);

    }
}
