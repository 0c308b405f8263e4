/*
 * Shows the details of whatever the user has picked: a plain entry, a live entry or a channel.
 * Each gets a title, a description and a thumbnail behind a primary-colour gradient, and a channel
 * also gets a horizontal strip of up to three current and upcoming schedule items. setEntry,
 * setLiveEntry and setChannel write straight into the injected views, so afterViews must have run
 * before any of them is called. setChannel remembers the channel and asks PvpChannelModel for its
 * schedule. The reply arrives in channelScheduleRequestSuccess, which drops it unless it matches
 * the remembered channel, keeps the unfinished items and lets updateChannelScheduleItem choose
 * what is shown and fade the strip in.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kaltura.client.enums.KalturaMediaType;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;
import com.evdevia.pvpclient.utils.PvpMapHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_bamboo_play_page)
public class BambooPlayPageFragment extends Fragment implements PvpChannelModelCallback {

    private OnFragmentInteractionListener mListener;

    @ViewById
    TextView entry_type_text;

    @ViewById
    ImageView entry_type_icon;

    @ViewById
    TextView entry_type_live_now_indicator;

    @ViewById
    RelativeLayout entry_type_container;

    @ViewById
    RelativeLayout play_page_fragment_now_container;

    @Bean
    PvpChannelModel channelModel;

    @ViewById
    TextView entry_time_text;


    @Bean
    PvpLocalizationHelper pvpLocalizationHelper;

    /**
     * Unfinished schedule items of the remembered channel, rebuilt by
     * channelScheduleRequestSuccess; updateChannelScheduleItem chooses the shown items from it.
     */
    private ArrayList<PvpChannelScheduleItem> scheduleItems = new ArrayList<PvpChannelScheduleItem>();

    private final int NUM_OF_DISPLAYED_EPG_ITEMS = 3;

    /**
     * The same list object is handed to the adapter in afterViews and refilled in place by
     * updateChannelScheduleItem, so the adapter only needs a change notification.
     */
    private ArrayList<PvpChannelScheduleItem> displayedScheduleItems = new ArrayList<PvpChannelScheduleItem>();

    private BambooChannelScheduleItemAdapter channelScheduleItemAdapter;

    @ViewById
    RecyclerView channel_schedule_recycler_view;

    @ViewById(R.id.entry_title)
    TextView entryTitle;

    @ViewById(R.id.gradient_overlay)
    FrameLayout gradientOverlay;

    @ViewById(R.id.entry_desc)
    TextView entryDesc;

    LinearLayoutManager linearLayoutManager;

    @Bean
    BambooUiUtils uiUtils;

    private PvpChannel channel;

    /**
     * Re-read from the current navigation item on every setEntry and setLiveEntry call.
     */
    private boolean showMediaType = false;

    @ViewById(R.id.entry_background)
    ImageView entryBackground;

    @Bean
    PvpHelper helper;

    public BambooPlayPageFragment() {
        // Required empty public constructor
    }

    public static BambooPlayPageFragment newInstance() {
        return new BambooPlayPageFragment_();
    }

    @AfterViews
    void afterViews() {
        initGradientFromConfig();

        this.entryTitle.setTextColor(Color.parseColor(helper.getPrimaryHighlightColorHexString()));
        this.entryDesc.setTextColor(Color.parseColor(helper.getPrimaryHighlightColorHexString()));
        entry_type_live_now_indicator.setText(pvpLocalizationHelper.localizedString("On Air"));

        // Stays hidden until a schedule reply for a channel has been filtered.
        play_page_fragment_now_container.setVisibility(View.GONE);

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        channel_schedule_recycler_view.setLayoutManager(linearLayoutManager);

        channelScheduleItemAdapter = new BambooChannelScheduleItemAdapter(getActivity());
        channelScheduleItemAdapter.focusEnabled = false;
        channelScheduleItemAdapter.setScheduleItems(displayedScheduleItems);
        channel_schedule_recycler_view.setAdapter(channelScheduleItemAdapter);

        // Both checks must pass for the mirrored layout. The image is aligned to the side that the
        // gradient from initGradientFromConfig leaves transparent: left for right-to-left, right
        // otherwise.
        if (pvpLocalizationHelper.isRtl() && pvpLocalizationHelper.isRtlEnabled()) {
            entryBackground.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            entryBackground.setScaleType(ImageView.ScaleType.FIT_END);
        }

    }

    public void setEntry(PvpEntry pvpEntry) {

        // Server-adjusted time in seconds. For example, a clock of 1,000,500 ms gives 1000 s, and
        // an offset of 5 makes currentTime 995.
        long currentTime = System.currentTimeMillis() / 1000 - helper.getServerTimeOffset();

        entryTitle.setText(pvpEntry.getName(getActivity()));
        entryDesc.setText(pvpEntry.getDescription(getActivity()));
        // No channel is shown now, so a schedule reply still on its way is discarded.
        this.channel = null;
        // Any schedule strip left over from a channel shown before is faded away.
        uiUtils.fadeOut(play_page_fragment_now_container);

        //adjust background image size, add /height/360/width/640/type/4 in original thumbnail url
        Glide.with(getActivity())
                .load(pvpEntry.thumbnailUrl + "/height/360/width/640/type/4")
                .into(entryBackground);

        if (uiUtils.currentNavItem != null) {
            // A missing key, or no navigation item, means false; a value that is present must be a
            // Boolean or the cast throws.
            showMediaType = uiUtils.currentNavItem.get("showMediaType") != null ? (Boolean) uiUtils.currentNavItem.get("showMediaType") : false;
        } else {
            showMediaType = false;
        }

        if (showMediaType) {
            String mediaTypeTitle;
            entry_type_container.setVisibility(View.VISIBLE);
            // Uses the title from the navigation item's "mediaTypeTitles.entry" path, falling back
            // to "VOD", and replaces it with the live title and icon when the media type is the
            // live stream type.
            mediaTypeTitle = pvpLocalizationHelper.localizedString(PvpMapHelper.getValueForKeyPath(uiUtils.currentNavItem, "mediaTypeTitles.entry", "VOD"));
            entry_type_icon.setImageResource(R.drawable.vod_menu_icon);
            if (pvpEntry.mediaType == (KalturaMediaType.LIVE_STREAM_FLASH).getHashCode()) {
                mediaTypeTitle = pvpLocalizationHelper.localizedString(PvpMapHelper.getValueForKeyPath(uiUtils.currentNavItem, "mediaTypeTitles.live", "Live"));
                entry_type_icon.setImageResource(R.drawable.live_entry_menu_icon);
            }

            int startDate = pvpEntry.startDate;

            // A start time of zero or less means none is known, so the time line is hidden.
            if (startDate > 0) {
                entry_time_text.setVisibility(View.VISIBLE);
                SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMMM yyyy, HH:mm", pvpLocalizationHelper.getLocale());
                // The 1000L keeps the multiplication in long. In int arithmetic, any start above
                // 2,147,483 seconds would overflow the 2,147,483,647 limit.
                String dateTimeStr = format.format(new Date(startDate * 1000L));
                entry_time_text.setText(dateTimeStr);
            } else {
                entry_time_text.setVisibility(View.GONE);
            }

            entry_type_text.setText(mediaTypeTitle);
        } else {
            entry_type_container.setVisibility(View.GONE);
        }

        // The "On Air" badge needs the live stream type and a start strictly before and an end
        // strictly after now. With start 900 and end 1100, it shows at now 1000 and hides at now
        // 1100.
        if (pvpEntry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH.hashCode && pvpEntry.startDate < currentTime && pvpEntry.endDate > currentTime) {
            entry_type_live_now_indicator.setVisibility(View.VISIBLE);
        } else {
            entry_type_live_now_indicator.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the title and description from the channel's entry and starts an asynchronous schedule
     * request. The media-type badge is not used for channels.
     */
    public void setChannel(PvpChannel channel) {
        entryTitle.setText(channel.entry.getName(getActivity()));
        entryDesc.setText(channel.entry.getDescription(getActivity()));

        // Remembered so that channelScheduleRequestSuccess can tell this channel's reply from one
        // for a channel shown earlier.
        this.channel = channel;
        uiUtils.fadeOut(play_page_fragment_now_container);

        System.out.println("Getting schedule for channel: " + channel.getId());
        channelModel.getScheduleForChannel(channel, this);

        Glide.with(getActivity())
                .load(channel.entry.thumbnailUrl)
                .into(entryBackground);

        //hide mediatype as this is channel entry.
        entry_type_container.setVisibility(View.GONE);

    }

    /**
     * Works like setEntry, but the badge always takes the live title and icon and the thumbnail is
     * requested at 1400 by 800.
     */
    public void setLiveEntry(PvpLiveEntry pvpEntry) {

        long currentTime = System.currentTimeMillis() / 1000 - helper.getServerTimeOffset();

        entryTitle.setText(pvpEntry.getName(getActivity()));
        entryDesc.setText(pvpEntry.getDescription(getActivity()));
        this.channel = null;

        uiUtils.fadeOut(play_page_fragment_now_container);
        Glide.with(getActivity())
                .load(pvpEntry.thumbnailUrl + "/width/1400/height/800/type/4")
                .into(entryBackground);

        if (uiUtils.currentNavItem != null) {
            showMediaType = uiUtils.currentNavItem.get("showMediaType") != null ? (Boolean) uiUtils.currentNavItem.get("showMediaType") : false;
        } else {
            showMediaType = false;
        }

        if (showMediaType) {
            String mediaTypeTitle;
            entry_type_container.setVisibility(View.VISIBLE);
            mediaTypeTitle = pvpLocalizationHelper.localizedString(PvpMapHelper.getValueForKeyPath(uiUtils.currentNavItem, "mediaTypeTitles.live", "Live"));
            entry_type_icon.setImageResource(R.drawable.live_entry_menu_icon);

            int startDate = pvpEntry.startDate;

            if (startDate > 0) {
                entry_time_text.setVisibility(View.VISIBLE);
                SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMMM yyyy, HH:mm", pvpLocalizationHelper.getLocale());
                String dateTimeStr = format.format(new Date(startDate * 1000L));
                entry_time_text.setText(dateTimeStr);
            } else {
                entry_time_text.setVisibility(View.GONE);
            }

            entry_type_text.setText(mediaTypeTitle);
        } else {
            entry_type_container.setVisibility(View.GONE);
        }

        if (pvpEntry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH.hashCode && pvpEntry.startDate < currentTime && pvpEntry.endDate > currentTime) {
            entry_type_live_now_indicator.setVisibility(View.VISIBLE);
        } else {
            entry_type_live_now_indicator.setVisibility(View.GONE);
        }

    }

    @UiThread
    void updateChannelScheduleItem() {
        displayedScheduleItems.clear();
        long currentTime = System.currentTimeMillis() / 1000 - helper.getServerTimeOffset();
        int addedItems = 0;
        boolean startAddingItems = false;

        for (PvpChannelScheduleItem scheduleItem : scheduleItems) {
            // The first item must have started and not ended; after that, any unfinished item
            // follows. With now 1000 and starts 900 (duration 200), 1100, 1200 and 1300, the first
            // three are taken and the loop stops. If nothing has started yet, the strip stays
            // empty.
            if ((scheduleItem.startTime <= currentTime || startAddingItems) && (scheduleItem.startTime + scheduleItem.entry.duration > currentTime || scheduleItem.endTime > currentTime)) {
                startAddingItems = true;
                addedItems++;
                displayedScheduleItems.add(scheduleItem);

                if (addedItems == NUM_OF_DISPLAYED_EPG_ITEMS)
                    break;
            }
        }

        channelScheduleItemAdapter.setScheduleItems(displayedScheduleItems);
        channelScheduleItemAdapter.notifyDataSetChanged();
        // The strip is shown even when no item was picked.
        uiUtils.fadeIn(play_page_fragment_now_container);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Paints the overlay solid in the primary colour on the text side and fades it to transparent
     * towards the image. With a width of 1000 left-to-right, it is solid up to x 600 and clear at
     * 1000. Right-to-left, it is solid from 400 rightward and clear at 0.
     */
    private void initGradientFromConfig() {
        String primaryColor = helper.getPrimaryColorHexString();

        String argbColor = "#FF" + primaryColor.substring(1);

        // The factory is asked for a new shader whenever the drawable's size changes, so the
        // gradient stops follow the overlay's actual width.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient result;
                if (pvpLocalizationHelper.isRtl() && pvpLocalizationHelper.isRtlEnabled()) {
                    result = new LinearGradient(
                            width * 0.4f, 0, 0f, 0,
                            Color.parseColor(helper.getPrimaryColorHexString()), Color.TRANSPARENT,
                            Shader.TileMode.CLAMP);
                } else {
                    result = new LinearGradient(
                            width * 0.6f, 0, width, 0,
                            Color.parseColor(helper.getPrimaryColorHexString()), Color.TRANSPARENT,
                            Shader.TileMode.CLAMP);
                }
                return result;
            }
        };
        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        paintDrawable.setShaderFactory(sf);
        gradientOverlay.setBackground(paintDrawable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching fails with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BambooPlayerOverlayListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Only schedule replies are used; plain channel replies are ignored.
     */
    @Override
    public void channelRequestSuccess(PvpChannel channel) {

    }

    @Override
    public void channelRequestSuccess(ArrayList<PvpChannel> channels) {

    }

    @Override
    public void channelScheduleRequestSuccess(PvpChannel channel) {
        System.out.println("got schedule, displaying the currently playing item");
        //if we have a channel and if the client calling this method is right
        if (this.channel == null || !channel.getId().equals(this.channel.getId()))
            return;

        // Replaced wholesale on each accepted reply, so items from an earlier reply never linger.
        this.scheduleItems.clear();
        long currentTime = System.currentTimeMillis() / 1000 - helper.getServerTimeOffset();

        List<PvpChannelScheduleItem> scheduleItems = channel.getScheduleItems();

        // Keeps items whose start plus duration, or whose end time, lies after now. With now 1000,
        // an item starting at 800 with duration 150 and ending at 950 is dropped.
        for (PvpChannelScheduleItem scheduleItem : scheduleItems)

            if (scheduleItem.startTime + scheduleItem.entry.duration > currentTime || scheduleItem.endTime > currentTime) {
                this.scheduleItems.add(scheduleItem);
            }

        updateChannelScheduleItem();
    }

    @Override
    public void channelRequestFail() {
        // Only logged; the strip faded out by setChannel stays hidden.
        System.out.println("failed to get the channel schedule");
    }

    public interface OnFragmentInteractionListener {
    }
}
