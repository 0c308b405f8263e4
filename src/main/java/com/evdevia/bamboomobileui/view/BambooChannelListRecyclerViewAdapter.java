/*
 * Shows a list of channel cards, each with a thumbnail and a name, and opens the play page when a
 * card is clicked. setChannels stores the list and rewrites each channel's thumbnail URL.
 * onBindViewHolder loads that URL, wires the focus effects (border, scale, marquee, and reporting
 * the focused channel to the activity), and on phones stretches the card to full width at 16:9. A
 * click stores the position in the static currentItemPosition and passes the channel, the whole
 * list and navItem to the shared UI utils before starting the play page. The context must be a
 * BambooGalleryActivity, because the focus and click handlers cast it.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class BambooChannelListRecyclerViewAdapter extends RecyclerView.Adapter<BambooChannelListRecyclerViewAdapter.ViewHolder> {
    /**
     * These fields are marked for AndroidAnnotations injection, and the public constructor also
     * fills them directly.
     */
    @RootContext
    Context context;
    @Bean
    PvpHelper helper;
    @Bean
    BambooUiUtils uiUtils;
    @Bean
    PvpLocalizationHelper localizationHelper;
    public static PvpMeta meta;

    /**
     * Filled by setChannels. While it is null the adapter reports zero items.
     */
    private java.util.List<PvpChannel> items;
    /**
     * Static, so all instances share it. It holds the adapter position of the last clicked card.
     */
    public static int currentItemPosition = 0;
    private int inflatedLayout;
    public BambooEntryListRecyclerViewAdapter.OnItemClickedListener itemClickedListener;
    /**
     * Captured in onAttachedToRecyclerView and used to scroll back when the first card gains
     * focus. It is null until the adapter is attached.
     */
    private RecyclerView recyclerView;
    /**
     * Private and only assigned here, so on TV the card at position 0 is the one drawn as
     * selected.
     */
    private int selectedPos = 0;
    /**
     * Written on every focus change, whether gaining or losing. The delayed marquee check in
     * updateMarquee reads it.
     */
    public int currentlyInFocus = 0;

    /**
     * Passed to the UI utils when a card is clicked.
     */
    public HashMap<String, Object> navItem = new HashMap<>();


    public BambooChannelListRecyclerViewAdapter(Context ctx) {
        this.context = ctx;
        this.helper = PvpHelper_.getInstance_(ctx);
        this.uiUtils = BambooUiUtils_.getInstance_(ctx);
        this.localizationHelper = PvpLocalizationHelper_.getInstance_(ctx);
    }

    /**
     * Rewrites each channel's entry.thumbnailUrl from generateThumbnailURL with 1280, 720 and 3.
     * Every channel must have a non-null entry. A null list is stored without iterating, and this
     * method does not notify observers.
     */
    void setChannels(java.util.List<PvpChannel> items) {
        this.items = items;
        if (items != null) {
            for (PvpChannel item : items) {
                item.entry.thumbnailUrl = item.entry.generateThumbnailURL(context, 1280, 720, 3).toString();
            }
        }
    }

    void setInflatedLayout(int layout) {
        this.inflatedLayout = layout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(inflatedLayout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        // Only TV screens show the selected state.
        holder.itemView.setSelected(selectedPos == position && helper.isTvScreen());
        holder.entryName.setText(items.get(position).name);
        // A fixed size path is appended to the URL that setChannels stored.
        Glide.with(context)
                .load(items.get(position).entry.thumbnailUrl + "/height/360/width/640/type/3")
                .into(holder.thumbnail);

        holder.wrapper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Set before hasFocus is checked, so losing focus also records this position.
                currentlyInFocus = position;
                if (hasFocus) {
                    holder.borderView.setBackground(uiUtils.getBorderDrawable());
                    // On gaining focus the card grows to 1.3 times its size in 150 ms; on losing
                    // focus it returns to 1.
                    holder.itemView.animate().scaleX(1.3f).scaleY(1.3f).setDuration(150);
                    ((BambooGalleryActivity) context).updateSelectedChannel(items.get(position));
                    if (position == 0 && recyclerView != null) {
                        // focused on the first item in the list: scroll back to the start
                        recyclerView.smoothScrollToPosition(0);
                    }
                } else {
                    holder.borderView.setBackground(uiUtils.getBorderDrawable("#00FFFFFF"));
                    holder.itemView.animate().scaleX(1).scaleY(1).setDuration(150);
                }
                // The marquee only runs on TV, and only while the card has focus.
                updateMarquee(holder.entryName, hasFocus && helper.isTvScreen(), position);
            }
        });

        if (!helper.isTvScreen()) {
            holder.borderView.setVisibility(View.GONE);
        }

        // Binding position 0 requests focus, so the first card is focused when the list appears.
        if (position == 0) {
            holder.wrapper.requestFocus();
        }
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the holder's current adapter position rather than the captured one, so the
                // click still matches the card after items shift.
                currentItemPosition = holder.getAdapterPosition();
                startPlayerMode(currentItemPosition);
            }
        });
        if (!helper.isTvScreen()) {
            // on phones the card fills the screen width in a 16:9 ratio
            DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
            int width = displaymetrics.widthPixels;

            ViewGroup.LayoutParams params = holder.entryName.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = params.height * 2;
            holder.entryName.setLayoutParams(params);

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            imageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageParams.topMargin = 2;
            holder.thumbnail.setLayoutParams(imageParams);

            params = holder.cv.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The height is the full width times 9/16 using integer division. Example: 1080 px
            // wide gives 607.
            params.height = (width * 9) / 16;
            holder.cv.setLayoutParams(params);

            RecyclerView.LayoutParams recycleParams =
                    (RecyclerView.LayoutParams) holder.wrapper.getLayoutParams();

            recycleParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            recycleParams.setMargins(0, 0, 0, 0);
            holder.wrapper.setLayoutParams(recycleParams);

            holder.entryName.setVisibility(View.GONE);

            FrameLayout.LayoutParams mainContainerLp = (FrameLayout.LayoutParams) holder.mainContainer.getLayoutParams();
            mainContainerLp.setMargins(0, 0, 0, 0);

            // setMarginStart needs API 17 or later, which is why the SDK check is strictly greater
            // than JELLY_BEAN (16).
            if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                mainContainerLp.setMarginStart(0);
            }

            holder.mainContainer.setLayoutParams(mainContainerLp);

            // Asks for a new layout pass so the changed params take effect.
            holder.itemView.requestLayout();
        }
        holder.cv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        // Black at alpha 120 out of 255 behind the name.
        holder.entryName.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, 120));
        holder.entryName.setTextColor(Color.parseColor(helper.getPrimaryHighlightColorHexString()));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever it moves.
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView entryName;
        ImageView thumbnail;
        RelativeLayout container;
        LinearLayout wrapper;
        RelativeLayout mainContainer;
        View borderView;

        ViewHolder(View entryView) {
            super(entryView);
            cv = entryView.findViewById(R.id.cv);
            thumbnail = entryView.findViewById(R.id.thumbnail);
            wrapper = entryView.findViewById(R.id.wrapper_layout);
            entryName = entryView.findViewById(R.id.entry_name);
            container = entryView.findViewById(R.id.entry_cv_container);
            mainContainer = entryView.findViewById(R.id.entry_cv_main_container);
            borderView = entryView.findViewById(R.id.border_view);
        }
    }

    /**
     * When on is true, waits 1000 ms and then selects the text only if the same position is still
     * focused. Example: focus moves to 2, then to 3 within a second; the check for 2 sees 3 and
     * deselects. When on is false, the text is deselected at once.
     */
    private void updateMarquee(final TextView textView, boolean on, final int position) {
        if (on) {
            // Created on the calling thread, so the runnable runs on that thread's looper.
            final Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    if (currentlyInFocus == position) {
                        textView.setSelected(true);
                    } else {
                        textView.setSelected(false);
                    }
                }
            };
            handler.postDelayed(r, 1000);
        } else {
            textView.setSelected(false);
        }
    }

    /**
     * itemPosition must be a valid index into items. The channel, the full list and navItem are
     * stored in the UI utils before the activity starts.
     */
    public void startPlayerMode(int itemPosition) {
        BambooGalleryActivity activity = (BambooGalleryActivity) context;

        final PvpChannel channel = items.get(itemPosition);

        uiUtils.setCurrentlyPlayingChannel(channel);

        uiUtils.currentCategoryItems = items;
        uiUtils.currentNavItem = navItem;

        Intent intent = new Intent(context, BambooPlayPageActivity_.class);

        // Logs a content view of type "Channel" with the channel's id and name.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentId(channel.getId())
                .putContentName(channel.name)
                .putContentType("Channel"));

        context.startActivity(intent);

        // Slides from the right only when the locale is right-to-left and RTL support is turned
        // on. The transition must follow startActivity to apply.
        if (localizationHelper.isRtl() && localizationHelper.isRtlEnabled()) {
            activity.overridePendingTransition(R.anim.trans_slide_in_right, R.anim.trans_slide_out_right);
        } else {
            activity.overridePendingTransition(R.anim.trans_slide_in_left, R.anim.trans_slide_out_left);
        }
    }
}
