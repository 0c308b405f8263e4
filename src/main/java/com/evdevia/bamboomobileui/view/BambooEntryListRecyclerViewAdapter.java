/*
 * Binds a list of channels, live entries or on-demand entries to card views, with an optional
 * inline "more" button at adapter position 0 that shifts every entry down by one. Callers choose
 * the layout with setInflatedLayout and supply data through setChannels, setEntries or
 * setLiveEntries, plus an optional navigation map through setNavItem. onBindViewHolder handles
 * each item according to its exact runtime class. It sizes cards one way for TV screens and
 * another way for other screens, and it wires focus, key and click listeners. Those listeners
 * either report the entry index to an OnItemClickedListener or open the play page through
 * startPlayerMode, which first stores the selection on the BambooUiUtils bean.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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
import com.kaltura.client.enums.KalturaMediaType;
import com.kaltura.client.types.KalturaBaseEntry;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;
import com.evdevia.pvpclient.utils.PvpMapHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class BambooEntryListRecyclerViewAdapter extends RecyclerView.Adapter<BambooEntryListRecyclerViewAdapter.ViewHolder> {
    public PvpCategory category;
    /**
     * Static, so it is shared by every adapter instance. Each click or Enter press sets it to the
     * entry index (the adapter position, minus one when the inline button is shown), and -1 means
     * the "more" button.
     */
    public static int currentItemPosition = 0;
    /**
     * Only the adapter whose categoryIndex is 0 asks for focus on its first card during binding,
     * which sets the initial focus.
     */
    public int categoryIndex;
    public static PvpMeta meta;
    public OnItemClickedListener itemClickedListener;
    /**
     * Entry index that is marked selected during binding, on TV screens only.
     */
    private int selectedPos = 0;
    /**
     * Holds PvpChannel, PvpEntry or PvpLiveEntry objects; binding checks each element's exact
     * class. It stays null until a setter runs, and getItemCount reports 0 while it is null.
     */
    private List items;
    /**
     * Must be set before the RecyclerView creates holders, and the layout must contain every id
     * that ViewHolder looks up.
     */
    private int inflatedLayout;
    /**
     * Captured in onAttachedToRecyclerView and used to scroll back to the start when the card at
     * position 0 changes focus.
     */
    private RecyclerView recyclerView;
    /**
     * LIVE makes the focus handler and startPlayerMode cast items to PvpLiveEntry, and every other
     * value casts to PvpEntry. CHANNEL also skips the resizing done on non-TV screens.
     */
    public BambooVodFragment.ViewType type = BambooVodFragment.ViewType.CATEGORY;
    public String categoryName = "";
    /**
     * When true, getItemCount adds one leading slot, and every position-to-index conversion
     * subtracts one.
     */
    public boolean inlineMoreButton = false;
    /**
     * Adapter position of the last card whose focus changed, set on both gain and loss. The
     * delayed marquee check reads it.
     */
    public int currentlyInFocus = 0;
    public int scrollDirection = RecyclerView.VERTICAL;
    public BambooEntryListFocusListener itemFocusListener;

    @RootContext
    Context context;

    @Pref
    SharedPreferences_ sharedPreferences;

    @Bean
    PvpHelper helper;

    @Bean
    BambooUiUtils uiUtils;

    @Bean
    PvpLocalizationHelper localizationHelper;

    /**
     * Read for "showMediaType" and the "mediaTypeTitles" labels, and passed to
     * uiUtils.currentNavItem when playback starts.
     */
    private HashMap<String, Object> navItem = new HashMap<>();

    private boolean showMediaType = false;

    /**
     * Fetches the beans through their generated getInstance_ accessors, so the helpers exist when
     * the adapter is built with new instead of being injected.
     */
    public BambooEntryListRecyclerViewAdapter(Context ctx) {
        this.context = ctx;
        this.helper = PvpHelper_.getInstance_(ctx);
        this.uiUtils = BambooUiUtils_.getInstance_(ctx);
        this.localizationHelper = PvpLocalizationHelper_.getInstance_(ctx);
    }

    /**
     * Only the first element's class is checked. A non-empty list whose first element is not
     * exactly a PvpChannel leaves items unchanged, and an empty list replaces items with a new
     * empty list. The method does not notify observers.
     */
    void setChannels(@NonNull List<PvpChannel> items) {
        if(items.size() > 0) {
            if(items.get(0).getClass() == PvpChannel.class) {
                this.items = items;
            }
        } else {
            this.items = new ArrayList<>();
        }
    }

    /**
     * Delegates to setLiveEntries when the first element is a PvpLiveEntry, and setLiveEntries
     * delegates back only for a PvpEntry, which this method accepts directly, so the two calls
     * never loop. Any other first class leaves items unchanged.
     */
    void setEntries(@NonNull List<? extends KalturaBaseEntry> items) {
        if(items.size() > 0) {
            if (items.get(0).getClass() == PvpEntry.class) {
                this.items = items;
            } else if (items.get(0).getClass() == PvpLiveEntry.class) {
                setLiveEntries(items);
            }
        } else {
            this.items = new ArrayList<>();
        }
    }

    void setLiveEntries(@NonNull List<? extends KalturaBaseEntry> items) {
        if(items.size() > 0) {
            if (items.get(0).getClass() == PvpLiveEntry.class) {
                this.items = items;
            } else if (items.get(0).getClass() == PvpEntry.class) {
                setEntries(items);
            }
        } else {
            this.items = new ArrayList<>();
        }
    }

    void setNavItem(@NonNull HashMap<String, Object> navItem) {
        this.navItem = navItem;

        // A missing or null value means false. A value that is not a Boolean throws
        // ClassCastException here.
        Boolean showMediaTypeValue = (Boolean) navItem.get("showMediaType");
        this.showMediaType = showMediaTypeValue != null && showMediaTypeValue;
    }

    void setInflatedLayout(int layout) {
        this.inflatedLayout = layout;
    }

    @Override
    public BambooEntryListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing attachToRoot as false leaves it to the RecyclerView to add the inflated view.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(this.inflatedLayout, viewGroup, false);

        return new BambooEntryListRecyclerViewAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // With an inline "more" button, adapter position 0 is the button and entries are shifted by one
        final int finalPosition = this.inlineMoreButton ? position - 1 : position;

        // The current time in seconds, shifted by the server offset so it can be compared with
        // entry start and end times. For example, a device clock of 1000000 s with an offset of 30
        // gives 999970.
        final long currentTime = System.currentTimeMillis() / 1000L - helper.getServerTimeOffset();
        DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();

        // This is true only at adapter position 0 when the inline button is enabled.
        if(finalPosition < 0) {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.entryName.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.GONE);

            if(category != null && category.children != null && category.children.size() > 0) {
                // For example, 4 child categories give "4 More"; without children the text is left
                // as it was.
                holder.moreButton.setText(category.children.size() + " More");
            }
        } else {
            holder.moreButton.setVisibility(View.GONE);
            holder.entryName.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.VISIBLE);

            String thumbnailUrl;

            holder.liveNowIndicator.setText(this.localizationHelper.localizedString("On Air"));

            // A card is marked selected only on TV screens.
            holder.itemView.setSelected(selectedPos == finalPosition && this.helper.isTvScreen());

            // Items are matched by exact class; anything that is neither a PvpLiveEntry nor a
            // PvpChannel is cast to PvpEntry.
            if (items.get(finalPosition).getClass() == PvpLiveEntry.class) {
                holder.entryName.setText(((PvpLiveEntry)items.get(finalPosition)).name);
                thumbnailUrl = ((PvpLiveEntry)items.get(finalPosition)).thumbnailUrl;
                // "On Air" shows only when the start is strictly before the current time and the
                // end strictly after it.
                if(((PvpLiveEntry)items.get(finalPosition)).startDate < currentTime && ((PvpLiveEntry)items.get(finalPosition)).endDate > currentTime) {
                    holder.liveNowIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.liveNowIndicator.setVisibility(View.GONE);
                }
            } else if (items.get(finalPosition).getClass() == PvpChannel.class) {
                holder.entryName.setText(((PvpChannel)items.get(finalPosition)).name);
                // A channel has no thumbnail of its own and uses the thumbnail of its entry.
                thumbnailUrl = ((PvpChannel)items.get(finalPosition)).entry.thumbnailUrl;
                holder.liveNowIndicator.setVisibility(View.GONE);
            } else {
                holder.entryName.setText(((PvpEntry)items.get(finalPosition)).getName(context));
                thumbnailUrl = ((PvpEntry)items.get(finalPosition)).thumbnailUrl;
                // A plain entry shows the indicator only when its media type is the live-stream
                // type and the current time lies inside its time window.
                if (((PvpEntry)items.get(finalPosition)).mediaType == KalturaMediaType.LIVE_STREAM_FLASH.hashCode && ((PvpEntry)items.get(finalPosition)).startDate < currentTime && ((PvpEntry)items.get(finalPosition)).endDate > currentTime) {
                    holder.liveNowIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.liveNowIndicator.setVisibility(View.GONE);
                }
            }

            // Appends path segments that ask the thumbnail service for a 1280x720 image.
            thumbnailUrl += "/height/720/width/1280/type/4";

            if(this.helper.isTvScreen()) {
                // On TV screens Glide decodes the image at a fixed 360x200 size.
                Glide.with(this.context).load(thumbnailUrl).override(360,200).fitCenter().into(holder.thumbnail);
            } else {
                Glide.with(this.context).load(thumbnailUrl).fitCenter().into(holder.thumbnail);
            }
        }

        // Holders are recycled, so the background is reset on every bind.
        holder.wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

        if (!this.helper.isTvScreen()) {
            holder.borderView.setVisibility(View.GONE);

        }

        // Final copies taken at bind time for the focus listener; the key and click handlers read
        // getAdapterPosition when the event happens instead.
        final int position1 = position;
        final int entryIndex = finalPosition;
        // Casts the context to BambooGalleryActivity, so the adapter must be created with that
        // activity. Focus changes update the activity's selected entry.
        holder.wrapper.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentlyInFocus = position1;

                if (entryIndex >= 0) {
                    if (type == BambooVodFragment.ViewType.LIVE) {
                        ((BambooGalleryActivity) context).updateSelectedLiveEntry((PvpLiveEntry) items.get(entryIndex));
                    } else {
                        ((BambooGalleryActivity) context).updateSelectedEntry((PvpEntry) items.get(entryIndex));
                    }

                    // The marquee starts only on a TV screen when the card has gained focus.
                    updateMarquee(holder.entryName, hasFocus && helper.isTvScreen(), position1);
                }

                if (hasFocus) {
                    holder.borderView.setBackground(uiUtils.getBorderDrawable());
                    // A focused card grows to 1.3x over 150 ms and returns to 1x when it loses
                    // focus.
                    holder.itemView.animate().scaleX(1.3f).scaleY(1.3f).setDuration(150);
                } else {
                    holder.borderView.setBackground(uiUtils.getBorderDrawable("#00FFFFFF"));
                    holder.itemView.animate().scaleX(1).scaleY(1).setDuration(150);
                }

                if (itemFocusListener != null) {
                    itemFocusListener.itemfocusChanged(hasFocus);
                }

                // Any focus change at position 0, gained or lost, scrolls the list back to its
                // start.
                if (position1 == 0 && recyclerView != null) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        // Only ACTION_DOWN of Enter or D-pad center is handled. Other keys return false, so
        // default D-pad navigation still works.
        holder.cv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // Converts the adapter position to an entry index. For example,
                            // position 3 with the inline button becomes entry 2, and position 0
                            // becomes -1, which opens the category's children. That branch needs
                            // category to be non-null.
                            currentItemPosition = holder.getAdapterPosition();

                            if (inlineMoreButton) {
                                currentItemPosition--;
                            }

                            if (currentItemPosition < 0) {
                                ((BambooGalleryActivity) context).showEntriesByCategory(category.children, true);

                            } else if (itemClickedListener == null){
                                startPlayerMode(currentItemPosition, holder);
                            } else {
                                itemClickedListener.itemClicked(currentItemPosition);
                            }

                            return true;
                    }
                }

                return false;
            }
        });

        // Touch clicks follow the same index rules as the key handler.
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentItemPosition = holder.getAdapterPosition();

                if (inlineMoreButton) {
                    currentItemPosition--;
                }

                if (currentItemPosition < 0) {
                    ((BambooGalleryActivity) context).showEntriesByCategory(category.children, true);

                } else if (itemClickedListener == null){
                    startPlayerMode(currentItemPosition, holder);
                } else {
                    itemClickedListener.itemClicked(currentItemPosition);
                }
            }
        });

        // Non-TV sizing, skipped for channels. On a 1080x1920 portrait display the title is
        // 1920/17 = 112 px high. A vertical card is 1080*9/16 = 607 px high, and a horizontal card
        // is 1080/3 = 360 px high with a wrapper 640 px wide.
        if (!this.helper.isTvScreen() && type != BambooVodFragment.ViewType.CHANNEL) {
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            ViewGroup.LayoutParams lp;

            lp = holder.entryName.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = height / 17;
            holder.entryName.setLayoutParams(lp);

            lp = holder.cv.getLayoutParams();
            // Horizontal scrolling changes only the height and keeps the layout's width.
            if(this.scrollDirection == RecyclerView.VERTICAL) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = width * 9 / 16;
            } else {
                lp.height = width / 3;
            }

            holder.cv.setLayoutParams(lp);

            RecyclerView.LayoutParams recyclerLp = (RecyclerView.LayoutParams) holder.wrapper.getLayoutParams();
            recyclerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // Relative start and end margins and relative padding exist only from API 17, so they
            // are reset there. The absolute values below are reset on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                recyclerLp.setMarginStart(0);
                recyclerLp.setMarginEnd(0);
                holder.wrapper.setPaddingRelative(2, 2, 2, 2);
            }

            recyclerLp.leftMargin = 0;
            recyclerLp.rightMargin = 0;
            recyclerLp.bottomMargin = 0;
            recyclerLp.topMargin = 0;

            holder.wrapper.setPadding(2, 2, 2, 2);

            if(this.scrollDirection == RecyclerView.HORIZONTAL) {
                // Width/3 is truncated to an int before the 16:9 scaling, which uses integer
                // division. For example, 1080 gives 360*16/9 = 640.
                recyclerLp.width = (int) (width / 3f) * 16 / 9;
            }

            holder.wrapper.setLayoutParams(recyclerLp);

            FrameLayout.LayoutParams mainContainerLp = (FrameLayout.LayoutParams) holder.mainContainer.getLayoutParams();
            mainContainerLp.setMargins(0, 0, 0, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mainContainerLp.setMarginStart(0);
            }

            holder.mainContainer.setLayoutParams(mainContainerLp);

            lp = holder.container.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.container.setLayoutParams(lp);

            holder.entryName.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams thumbnailLp = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        thumbnailLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        thumbnailLp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // The 2 px top margin applies only to vertical lists or unnamed categories; otherwise the
        // recycled margin is kept.
        if(this.scrollDirection == RecyclerView.VERTICAL || this.categoryName.length() == 0) {
            thumbnailLp.topMargin = 2;
        }

        holder.thumbnail.setLayoutParams(thumbnailLp);

        // Semi-transparent black, alpha 120 of 255, behind the title.
        holder.entryName.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, 120));

        // Color.parseColor throws IllegalArgumentException if the helper returns a string it
        // cannot parse.
        holder.entryName.setTextColor(Color.parseColor(helper.getListItemTextColorHexString()));
        holder.moreButton.setBackgroundColor(Color.parseColor(helper.getSecondaryColorHexString()));
        holder.moreButton.setTextColor(Color.parseColor(helper.getSecondaryHighlightColorHexString()));
        holder.entryTypeIcon.setColorFilter(Color.parseColor(helper.getListItemTextColorHexString()));
        holder.entryTypeText.setTextColor(Color.parseColor(helper.getListItemTextColorHexString()));
        holder.entryTimeText.setTextColor(Color.parseColor(helper.getListItemTextColorHexString()));

        // The inline "more" button (finalPosition -1) has no item and shows no media type.
        if(showMediaType && finalPosition >= 0) {
            // A top-to-bottom gradient from black to transparent behind the type icon and label.
            int colors[] = {Color.BLACK, ContextCompat.getColor(context, R.color.transparent)};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            holder.entryTypeContainer.setVisibility(View.VISIBLE);
            holder.entryTypeContainer.setBackground(gd);

            holder.entryTypeIcon.setVisibility(View.VISIBLE);
            holder.entryTypeText.setVisibility(View.VISIBLE);

            // Uses the "mediaTypeTitles.entry" value from navItem, or "VOD" when it is absent, and
            // then localizes it.
            String mediaTypeTitle = localizationHelper.localizedString((String) PvpMapHelper.getValueForKeyPath(navItem, "mediaTypeTitles.entry", "VOD"));

            holder.entryTypeIcon.setImageResource(R.drawable.vod_menu_icon);

            // The live label covers channels, live entries, and PvpEntry items with the
            // live-stream media type. && binds tighter than ||, so the media type test applies
            // only to PvpEntry.
            if (items.get(finalPosition).getClass() == PvpChannel.class
                    ||
                    items.get(finalPosition).getClass() == PvpLiveEntry.class
                    ||
                    items.get(finalPosition).getClass() == PvpEntry.class
                        && ((PvpEntry)items.get(finalPosition)).mediaType == KalturaMediaType.LIVE_STREAM_FLASH.getHashCode())
            {
                mediaTypeTitle = localizationHelper.localizedString((String) PvpMapHelper.getValueForKeyPath(navItem, "mediaTypeTitles.live", "Live"));
                holder.entryTypeIcon.setImageResource(R.drawable.live_entry_menu_icon);
            }

            // Channels keep 0, so no time is shown for them.
            int startDate = 0;

            if (items.get(finalPosition).getClass() == PvpLiveEntry.class) {
                startDate = ((PvpLiveEntry) items.get(finalPosition)).startDate;
            } else if (items.get(finalPosition).getClass() == PvpEntry.class) {
                startDate = ((PvpEntry) items.get(finalPosition)).startDate;
            }

            if (startDate > 0) {
                holder.entryTimeText.setVisibility(View.VISIBLE);

                SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, dd MMMM yyyy, HH:mm", localizationHelper.getLocale());
                // Multiplying by 1000L promotes the value to long before converting seconds to
                // milliseconds, which avoids int overflow.
                String dateTimeStr = dateFormatter.format(new Date(startDate * 1000L));
                holder.entryTimeText.setText(dateTimeStr);
            } else {
                holder.entryTimeText.setVisibility(View.GONE);
            }

            holder.entryTypeText.setText(mediaTypeTitle);
        } else {
            holder.entryTypeIcon.setVisibility(View.GONE);
            holder.entryTypeText.setVisibility(View.GONE);
            holder.entryTimeText.setVisibility(View.GONE);
            holder.entryTypeContainer.setVisibility(View.GONE);
        }

        holder.cv.setCardBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

        // TV cards get a fixed size taken from the screen height. For example, a height of 1080
        // gives 1080/1.8 = 600 px high and 1080/2.2 = 490 px wide after truncation.
        if (this.helper.isTvScreen()) {
            RecyclerView.LayoutParams wrapperLp = (RecyclerView.LayoutParams) holder.wrapper.getLayoutParams();

            float fixedHeight = displaymetrics.heightPixels / 1.8f;
            float fixedWidth = displaymetrics.heightPixels / 2.2f;

            wrapperLp.height = (int) fixedHeight;
            wrapperLp.width = (int) fixedWidth;

            holder.wrapper.setLayoutParams(wrapperLp);
        }

        holder.wrapper.requestLayout();

        // Only the first card of the adapter with categoryIndex 0 takes focus.
        if (this.categoryIndex == 0 && position == 0) {
            holder.wrapper.requestFocus();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public long getItemId(int position) {
        // The inline button gets id -1, and entries get ids equal to their index.
        if (this.inlineMoreButton)
        {
            return position - 1;
        }
        else
        {
            return position;
        }
    }

    @Override
    public int getItemCount() {
         if(this.items == null) {
             return 0;
         } else {
             // One extra slot is added for the inline button. For example, 5 items give a count of
             // 6.
             return this.inlineMoreButton ? this.items.size() + 1 : this.items.size();
         }
    }

    /**
     * Looks up every child view once per holder. An id missing from the inflated layout leaves its
     * field null, and binding then throws.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        ImageView thumbnail;
        LinearLayout wrapper;
        TextView entryName;
        TextView moreButton;
        RelativeLayout container;
        RelativeLayout mainContainer;
        ImageView entryTypeIcon;
        TextView entryTypeText;
        TextView entryTimeText;
        RelativeLayout entryTypeContainer;
        TextView liveNowIndicator;
        View borderView;

        ViewHolder(View entryView) {
            super(entryView);

            this.cv = entryView.findViewById(R.id.cv);
            this.thumbnail = entryView.findViewById(R.id.thumbnail);
            this.wrapper = entryView.findViewById(R.id.wrapper_layout);
            this.entryName = entryView.findViewById(R.id.entry_name);
            this.moreButton = entryView.findViewById(R.id.entry_cv_more_btn);
            this.container = entryView.findViewById(R.id.entry_cv_container);
            this.mainContainer = entryView.findViewById(R.id.entry_cv_main_container);
            this.entryTypeIcon = entryView.findViewById(R.id.entry_type_icon);
            this.entryTypeText = entryView.findViewById(R.id.entry_type_text);
            this.entryTimeText = entryView.findViewById(R.id.entry_time_text);
            this.entryTypeContainer = entryView.findViewById(R.id.entry_type_container);
            this.liveNowIndicator = entryView.findViewById(R.id.entry_type_live_now_indicator);
            this.borderView = entryView.findViewById(R.id.border_view);
        }
    }

    /**
     * Receives the entry index, already adjusted for the inline button, not the adapter position.
     */
    public interface OnItemClickedListener {
        void itemClicked(int position);
    }

    /**
     * Called on every focus gain and every focus loss of any card.
     */
    public interface BambooEntryListFocusListener {
        void itemfocusChanged(boolean hasFocus);
    }

    /**
     * Stores the nav item, the chosen entry and the whole item list on the uiUtils bean, logs an
     * Answers content-view event, then starts BambooPlayPageActivity_. Items must match type, or
     * the cast throws ClassCastException. The category name is stored only in the non-live branch,
     * and it is empty when category is null.
     */
    public void startPlayerMode(int itemPosition, ViewHolder viewHolder)
    {
        BambooGalleryActivity appActivity = (BambooGalleryActivity) context;

        Intent intent = new Intent(context, BambooPlayPageActivity_.class);

        this.uiUtils.currentNavItem = this.navItem;

        if (this.type == BambooVodFragment.ViewType.LIVE) {
            PvpLiveEntry entry = (PvpLiveEntry) items.get(itemPosition);

            this.uiUtils.setCurrentlyPlayingLiveEntry(entry);
            this.uiUtils.currentCategoryItems = items;

            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentId(entry.id)
                    .putContentName(entry.name)
                    .putContentType("Live Entry"));
        } else {
            PvpEntry entry = (PvpEntry) items.get(itemPosition);

            this.uiUtils.setCurrentlyPlayingEntry(entry);
            this.uiUtils.currentCategoryItems = items;

            if (category != null) {
                this.uiUtils.currentCategoryName = category.name;
            } else {
                this.uiUtils.currentCategoryName = "";
            }

            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentId(entry.id)
                    .putContentName(entry.name)
                    .putContentType("VOD Entry"));
        }

        context.startActivity(intent);

        // Slides right only when the locale is RTL and RTL is enabled; left otherwise. The
        // transition must follow startActivity to apply.
        if (this.localizationHelper.isRtl() && this.localizationHelper.isRtlEnabled())
        {
            appActivity.overridePendingTransition(R.anim.trans_slide_in_right, R.anim.trans_slide_out_right);
        }
        else
        {
            appActivity.overridePendingTransition(R.anim.trans_slide_in_left, R.anim.trans_slide_out_left);
        }
    }

    /**
     * After 1 s the title is selected, which starts its marquee, only if the same position still
     * holds focus. Focus that moves on within a second therefore never starts scrolling. The
     * Handler uses the looper of the calling thread.
     */
    private void updateMarquee(final TextView textView, boolean on, final int position) {
        if(on) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (currentlyInFocus == position) {
                        textView.setSelected(true);
                    } else {
                        textView.setSelected(false);
                    }
                }
            };

            handler.postDelayed(runnable, 1000);
        } else {
            textView.setSelected(false);
        }
    }

    /**
     * Uses the "bambooCdnUrl" entry of the application config when present, and otherwise the
     * server base URL from preferences. For example, entry id "abc" gives base +
     * "/api/entry/abc/flavors/playlist.m3u8".
     */
    public String getHlsUrl(String entryId) {
        Object bambooCdnUrl = this.helper.getConfig().application.get("bambooCdnUrl");

        return (bambooCdnUrl == null ? this.sharedPreferences.pvpServerBaseUrl() : bambooCdnUrl) + "/api/entry/" + entryId + "/flavors/playlist.m3u8";
    }
}
