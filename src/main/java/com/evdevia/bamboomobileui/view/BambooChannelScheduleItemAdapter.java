/*
 * Shows a list of channel schedule entries as cards in a RecyclerView. Each card shows the start
 * time as 24-hour "HH:mm" in the helper's locale, the entry name and a 100x100 thumbnail, plus a
 * "now" label while the entry is airing by the server-adjusted clock. Colours come from hex
 * strings supplied by the helper. When a card gains focus its container gets a primary-colour
 * border and the card grows; losing focus undoes both. The list is swapped in through
 * setScheduleItems and read again on each count and bind.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class BambooChannelScheduleItemAdapter extends RecyclerView.Adapter<BambooChannelScheduleItemAdapter.ViewHolder> {

    @RootContext
    Context context;

    @Bean
    PvpHelper helper;

    @Bean
    BambooUiUtils uiUtils;

    /**
     * When true, binding position 0 requests focus on its wrapper, so the first card takes focus
     * every time it is bound.
     */
    public boolean focusEnabled = true;

    /**
     * Starts empty and is replaced as a whole by setScheduleItems; getItemCount reports zero if it
     * is ever set to null.
     */
    private ArrayList<PvpChannelScheduleItem> scheduleItems = new ArrayList<>();

    /**
     * Fills helper and uiUtils from their getInstance_ factories, so the fields are usable even
     * when the adapter is built with plain new.
     */
    public BambooChannelScheduleItemAdapter(Context ctx) {
        this.context = ctx;
        this.helper = PvpHelper_.getInstance_(ctx);
        this.uiUtils = BambooUiUtils_.getInstance_(ctx);
    }

    @Override
    public BambooChannelScheduleItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.bamboo_channel_schedule_card_view, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final BambooChannelScheduleItemAdapter.ViewHolder viewHolder, final int position) {
        final PvpChannelScheduleItem item = scheduleItems.get(position);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", helper.getCurrentLocale());
        // Times are in seconds: device seconds minus the server offset, e.g. 1000 - 40 = 960.
        long currentTime = (System.currentTimeMillis()/1000) - helper.getServerTimeOffset();
        // The label shows only while strictly inside the interval: with start 900 and end 1000,
        // 960 shows it, but 900 or 1000 hides it.
        if(item.startTime < currentTime && item.endTime > currentTime){
            viewHolder.channel_schedule_item_now_label.setVisibility(View.VISIBLE);
        }else{
            viewHolder.channel_schedule_item_now_label.setVisibility(View.GONE);
        }
        viewHolder.channel_schedule_item_now_label.setTextColor(Color.parseColor(helper.getPrimaryColorHexString()));
        viewHolder.channel_schedule_item_now_label.setBackground(uiUtils.getBorderDrawable());
        // startTime is in seconds; multiplying by the long literal 1000L gives the milliseconds
        // Date needs, so 3600 becomes 3,600,000 and formats as the matching hour in the default
        // time zone.
        viewHolder.channel_schedule_item_time.setText(formatter.format(new Date(item.startTime*1000L)));
        viewHolder.channel_schedule_item_name.setText(item.entry.name);
        // Zero elevation and a transparent wrapper leave the container's translucent fill as the
        // only visible background.
        viewHolder.channel_schedule_item_cv.setCardElevation(0);
        viewHolder.channel_schedule_item_wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        // Alpha 150 of 255 makes the card fill about 59% opaque; the focus states below use the
        // more opaque 220.
        viewHolder.channel_schedule_item_container.setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(helper.getBackgroundColorHexString()), 150));
        viewHolder.channel_schedule_item_time.setTextColor(Color.parseColor(helper.getPrimaryHighlightColorHexString()));
        viewHolder.channel_schedule_item_name.setTextColor(Color.parseColor(helper.getPrimaryHighlightColorHexString()));
        Glide.with(context)
                .load(item.entry.thumbnailUrl+"/height/100/width/100/type/4")
                .into(viewHolder.channel_schedule_item_image);



        // Each bind replaces the listener on a recycled holder, and the listener keeps the
        // position from that bind.
        viewHolder.channel_schedule_item_wrapper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                System.out.println(position + " focus change : " + hasFocus);
                if(hasFocus){
                    // The ARGB colour is formatted as "#AARRGGBB" for getBorderDrawable, e.g.
                    // alpha 220 on black gives "#DC000000", and the border uses the primary
                    // colour.
                    int bgColor = ColorUtils.setAlphaComponent(Color.parseColor(helper.getBackgroundColorHexString()), 220);
                    viewHolder.channel_schedule_item_container.setBackground(
                            uiUtils.getBorderDrawable(String.format("#%08X", bgColor), helper.getPrimaryColorHexString())
                    );
                    // Scales the whole card to 115% over 150 ms around its centre.
                    viewHolder.itemView.animate().scaleX(1.15f).scaleY(1.15f).setDuration(150);
                }else{
                    // Same fill as the focused state, but the border colour "#00FFFFFF" has zero
                    // alpha, so no border shows. From here on the container keeps this drawable
                    // instead of the flat colour set at bind.
                    int bgColor = ColorUtils.setAlphaComponent(Color.parseColor(helper.getBackgroundColorHexString()), 220);
                    viewHolder.channel_schedule_item_container.setBackground(
                            uiUtils.getBorderDrawable(String.format("#%08X", bgColor), "#00FFFFFF")
                    );
                    viewHolder.itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                }
            }
        });

        if(position==0 && focusEnabled){
            viewHolder.channel_schedule_item_wrapper.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return scheduleItems == null ? 0 : scheduleItems.size();
    }

    /**
     * Item ids equal positions, so an entry's id changes when it moves within the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up each card's child views once when the card is inflated, so binds reuse the
     * references.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView channel_schedule_item_cv;
        ImageView channel_schedule_item_image;
        TextView channel_schedule_item_time;
        TextView channel_schedule_item_name;
        TextView channel_schedule_item_now_label;
        LinearLayout channel_schedule_item_wrapper;
        RelativeLayout channel_schedule_item_container;

        ViewHolder(View itemView) {
            super(itemView);
            channel_schedule_item_cv = itemView.findViewById(R.id.channel_schedule_item_cv);
            channel_schedule_item_image = itemView.findViewById(R.id.channel_schedule_item_image);
            channel_schedule_item_wrapper = itemView.findViewById(R.id.channel_schedule_item_wrapper);
            channel_schedule_item_time = itemView.findViewById(R.id.channel_schedule_item_time);
            channel_schedule_item_name = itemView.findViewById(R.id.channel_schedule_item_name);
            channel_schedule_item_now_label = itemView.findViewById(R.id.channel_schedule_item_now_label);
            channel_schedule_item_container = itemView.findViewById(R.id.channel_schedule_item_container);
        }
    }

    /**
     * Keeps the caller's list itself, without copying it or notifying observers. The new contents
     * show up once the RecyclerView asks for the count and rebinds.
     */
    public void setScheduleItems(ArrayList<PvpChannelScheduleItem> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }
}
