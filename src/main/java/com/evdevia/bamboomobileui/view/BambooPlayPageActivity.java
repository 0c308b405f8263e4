/*
 * Drives a single playback screen. It reads the entry, live entry or channel to play from uiUtils
 * and fills the title, description, duration and category labels. It then either blocks playback
 * by country or checks whether the item is paid before handing it to the player. A failed purchase
 * check opens a purchase dialog, and the dialog's result chooses between starting the video,
 * retrying the checks or leaving the screen. Player callbacks resize the player to the video
 * aspect ratio and start a beacon, and a beacon failure broadcast pauses playback and offers to
 * close the screen. On TV screens, remote keys drive seeking, pausing and a channel schedule
 * overlay that hides itself on a timer; on other screens, a list of category items lets the user
 * switch what plays.
 */
package com.evdevia.bamboomobileui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModel;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryPackageCallback;
import com.evdevia.pvpclient.models.PvpEntryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpEntryInfo;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.objects.PvpPackage;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpBeaconHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "activity_bamboo_play_page")
public class BambooPlayPageActivity extends AppCompatActivity implements BambooVodFragment.OnFragmentInteractionListener, BambooEntryListRecyclerViewAdapter.OnItemClickedListener,
        BambooPlayer.BambooPlayerInterface, PvpChannelModelCallback, PvpEntryModelCallback, PvpEntryPackageCallback, PvpEntryPurchaseCallback, BambooDialogFragment.BambooDialogFragmentListener {

    @ViewById
    RelativeLayout activity_play_page_layout;

    @ViewById
    Toolbar main_toolbar;

    @ViewById
    LinearLayout entry_info;

    @ViewById
    PercentRelativeLayout entry_vod_info_container;

    @ViewById
    FrameLayout vod_fragment;

    @ViewById(resName = "bamboo_player")
    BambooPlayer player;

    @ViewById
    FrameLayout player_overlay_container;

    @ViewById
    PercentRelativeLayout video_view_container;

    @ViewById
    TextView player_overlay_info_label;

    @ViewById
    TextView entry_title;
    @ViewById
    TextView entry_desc;
    @ViewById
    TextView entry_duration;
    @ViewById
    TextView entry_duration_title;
    @ViewById
    TextView entry_category_text;
    @ViewById
    TextView entry_category_title;

    private int position = 0;

    @Pref
    SharedPreferences_ sharedPreferences;

    @Bean
    PvpTokenModel tokenModel;

    @Bean
    PvpHelper pvpHelper;

    @Bean
    PvpLocalizationHelper localizationHelper;

    @Bean
    PvpEntryModel entryModel;

    @Bean
    PvpChannelModel channelModel;

    @Bean
    PvpBeaconHelper beaconHelper;

    @Bean
    BambooUiUtils uiUtils;

    /**
     * Checked in this order (entry, then liveEntry, then channel) by checkIfPaid, startVideo and
     * fillEntryDetails, so the first non-null one decides what plays; itemClicked nulls the other
     * two when it picks one.
     */
    private PvpEntry entry;
    private PvpLiveEntry liveEntry;
    private PvpChannel channel;
    /**
     * Raw list from uiUtils; itemClicked tells its elements apart by exact runtime class, so a
     * subclass of PvpEntry, PvpLiveEntry or PvpChannel matches none of its branches.
     */
    public List categoryItems;
    /**
     * Used as a substring to pick which of the playing item's comma-separated categories is shown
     * in the category label.
     */
    public String categoryName;
    private BambooVodFragment bambooVodFragment;
    private BambooPurchaseFragment purchaseFragment;
    private BambooPlayerOverlayFragment playerOverlayFragment;
    /**
     * Static, so every instance of this activity shares one schedule hide timer;
     * startScheduleHideTimer replaces it, cancelScheduleHideTimer nulls it, and the running task
     * checks it for null before acting.
     */
    private static Timer scheduleHideTimer;
    private static TimerTask scheduleHideTimerTask;

    private BroadcastReceiver loginReceiver;
    private BroadcastReceiver backgroundReceiver;
    private BroadcastReceiver foregroundReceiver;
    private BroadcastReceiver beaconReceiver;

    /**
     * The timer task checks this for null before showing the dialog, and cancelStillWatchingTimer
     * sets it to null after cancelling.
     */
    private Timer stillWatchingTimer;
    private TimerTask stillWatchingTimerTask;

    /**
     * Filled by fillEntryDetails from whichever item is playing; checkIfPaid declares a local of
     * the same name and leaves this field alone.
     */
    String entryId = "";
    String entryName = "";
    String entryDescription = "";
    public static final String CATEGORY_NAME = "categoryName";
    public static final String CATEGORY_ITEMS= "categoryItems";
    public static final String ENTRY = "entry";

    /**
     * Set true as soon as the overlay add transaction is committed and false only after the
     * slide-out animation ends, so it still reads true while the overlay animates away.
     */
    private boolean isOverlayShowing = false;
    /**
     * One list object, cleared and refilled on each schedule response and handed to the overlay
     * fragment every time.
     */
    private ArrayList<PvpChannelScheduleItem> scheduleItems = new ArrayList<>();

    /**
     * Runs once after injection. The toolbar must become the action bar before fillEntryDetails
     * sets its title, the overlay fragment must exist before a schedule response displays it, and
     * the player interface must be set before playback so start and error callbacks reach this
     * activity.
     */
    @AfterViews
    void initActivity() {
        setToolbar();
        // The delay annotation posts this to run one second later, so the call returns at once.
        hideStatusBar();
        player.setPlayerInterface(this);

        playerOverlayFragment = BambooPlayerOverlayFragment.newInstance();

        entry = uiUtils.getCurrentlyPlayingEntry();
        liveEntry = uiUtils.getCurrentlyPlayingLiveEntry();
        channel = uiUtils.getCurrentlyPlayingChannel();
        categoryItems = uiUtils.currentCategoryItems;
        categoryName = uiUtils.currentCategoryName;
        fillEntryDetails();

        setupColors();

        // The country check comes first; only permitted users reach the paid check, and blocked
        // users get a non-cancelable dialog whose only button leaves the screen.
        if (canPlay()) {
            checkIfPaid();
        } else {
            blockByCountry();
        }

        showEntries();

        // Called directly so the toolbar, info panel, list and player height match the starting
        // orientation before any video size is known.
        onConfigurationChanged(getResources().getConfiguration());

        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A login change is handled as a DEFAULT dialog result: two seconds later any
                // purchase dialog is dismissed and the country and purchase checks run again.
                onDialogFragmentDismiss(BambooDialogFragmentResult.DEFAULT);
            }
        };
        registerReceiver(loginReceiver, new IntentFilter("userLoginChanged"));

        backgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Going to the background stops rather than pauses; the foreground receiver below
                // reruns the checks, which restart playback through startVideo or a purchase
                // prompt.
                player.stop();
            }
        };
        registerReceiver(backgroundReceiver, new IntentFilter("PvpAppBackgroundNotification"));

        foregroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (canPlay()) {
                    checkIfPaid();
                } else {
                    blockByCountry();
                }
            }
        };
        registerReceiver(foregroundReceiver, new IntentFilter("PvpAppForegroundNotification"));

        beaconReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Beacon failures arrive here from the broadcast; showBeaconFailAlert is posted to
                // the UI thread.
                showBeaconFailAlert();
            }
        };
        registerReceiver(beaconReceiver, new IntentFilter("BeaconFailedBroadcast"));
    }

    /**
     * Pauses before showing the dialog so nothing plays behind it. The dialog is cancelable, so
     * dismissing it without pressing OK leaves the paused player on screen.
     */
    @UiThread
    void showBeaconFailAlert() {
        player.pause();
        new AlertDialog.Builder(this).setTitle(localizationHelper.localizedString("")).setMessage(localizationHelper.localizedString("Playback was interrupted because your account is in use on another device."))
            .setPositiveButton(localizationHelper.localizedString("OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Leaving through exitActivity also logs the playback failure event.
                    exitActivity();
                }
            }).show();
    }

    /**
     * Resumes only when the player exists and is not playing. The beacon starts before the player
     * resumes, and an exception from either call is logged instead of propagating.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (player != null && !player.isPlaying()) {
            try {
                beaconHelper.start();
                player.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses playback and stops the beacon and both timers. onResume restarts the beacon and
     * player but neither timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
        beaconHelper.stop();
        cancelScheduleHideTimer();
        cancelStillWatchingTimer();
    }

    @Override
    protected void onDestroy() {
        // Any exception while unregistering is logged, and super.onDestroy still runs.
        try {
            unregisterReceiver(loginReceiver);
            unregisterReceiver(backgroundReceiver);
            unregisterReceiver(foregroundReceiver);
            unregisterReceiver(beaconReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Colors arrive from pvpHelper as hex strings and go through Color.parseColor, which throws
     * IllegalArgumentException on a string it cannot parse.
     */
    public void setupColors() {
        activity_play_page_layout.setBackgroundColor(Color.parseColor(pvpHelper.getBackgroundColorHexString()));
        entry_title.setTextColor(Color.parseColor(pvpHelper.getPrimaryColorHexString()));
        // When the background equals the primary highlight color, compared ignoring case
        // ("#FFAA00" matches "#ffaa00"), the secondary highlight is used for the description and
        // titles so they still show against the background.
        if (pvpHelper.getBackgroundColorHexString().equalsIgnoreCase(pvpHelper.getPrimaryHighlightColorHexString())) {
            entry_desc.setTextColor(Color.parseColor(pvpHelper.getSecondaryHighlightColorHexString()));
            entry_duration_title.setTextColor(Color.parseColor(pvpHelper.getSecondaryHighlightColorHexString()));
            entry_category_title.setTextColor(Color.parseColor(pvpHelper.getSecondaryHighlightColorHexString()));
        } else {
            entry_desc.setTextColor(Color.parseColor(pvpHelper.getPrimaryHighlightColorHexString()));
            entry_duration_title.setTextColor(Color.parseColor(pvpHelper.getPrimaryHighlightColorHexString()));
            entry_category_title.setTextColor(Color.parseColor(pvpHelper.getPrimaryHighlightColorHexString()));
        }
        entry_duration.setTextColor(Color.parseColor(pvpHelper.getSecondaryColorHexString()));
        entry_category_text.setTextColor(Color.parseColor(pvpHelper.getPrimaryColorHexString()));
    }

    /**
     * Chooses between verifying a purchase and playing directly. It uses entry's info if set,
     * otherwise liveEntry's; a channel alone has no info here and goes straight to startVideo.
     */
    public void checkIfPaid() {
        PvpEntryInfo entryInfo = null;
        String entryId = "";

        if (entry != null) {
            entryInfo = entry.info;
            entryId = entry.id;
        } else if (liveEntry != null) {
            entryInfo = liveEntry.info;
            entryId = liveEntry.id;
        }

        if (entryInfo != null) {
            // A null or non-numeric price is caught and leaves 0: "free" gives 0, while "1.99"
            // gives 1.99 and forces verification.
            float price = 0.0f;
            try {
                price = Float.parseFloat(entryInfo.price);
            } catch (Exception e) {
            }
            // packageId must be non-null, since equalsIgnoreCase is called on it. The verification
            // result comes back in entryPurchaseSuccess or entryPurchaseFail.
            if (price > 0 || !entryInfo.packageId.equalsIgnoreCase("")) {
                entryModel.verifyPurchaseForEntryId(entryId, this);
            } else {
                startVideo();
            }
        } else {
            startVideo();
        }
    }

    /**
     * Allowed when the country is allowed, or when a logged-in user bypasses the country
     * restriction or has the admin, root or manager role, each compared against the enum value's
     * toString. role must be non-null whenever it is reached.
     */
    private boolean canPlay() {
        return (pvpHelper.isCountryAllowed() || (pvpHelper.getCurrentUser() != null && (pvpHelper.getCurrentUser().bypassCountryRestriction() || pvpHelper.getCurrentUser().role.equals(PvpUser.userRole.adminRole.toString()) || pvpHelper.getCurrentUser().role.equals(PvpUser.userRole.rootRole.toString()) || pvpHelper.getCurrentUser().role.equals(PvpUser.userRole.managerRole.toString()))));
    }

    /**
     * Not cancelable, so OK is the only way out. It routes through onPlayerError, which logs the
     * failure event, stops the player and finishes.
     */
    @UiThread
    void blockByCountry() {
        new AlertDialog.Builder(this).setTitle(localizationHelper.localizedString("Country Blocked")).setMessage(localizationHelper.localizedString("This video is not available in your region."))
        .setPositiveButton(localizationHelper.localizedString("OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPlayerError();
            }
        }).setCancelable(false).show();
    }

    /**
     * Rereads the current item from uiUtils instead of trusting the fields, so a new choice must
     * be stored there first, as itemClicked does. Any exception, including one from the player, is
     * logged, and the screen stays without playback.
     */
    @UiThread
    public void startVideo() {
        try {
            entry = uiUtils.getCurrentlyPlayingEntry();
            liveEntry = uiUtils.getCurrentlyPlayingLiveEntry();
            channel = uiUtils.getCurrentlyPlayingChannel();
            categoryItems = uiUtils.currentCategoryItems;
            categoryName = uiUtils.currentCategoryName;
            fillEntryDetails();
            // Must run before playback: for a channel on TV it requests the schedule; in every
            // other case it hides the overlay container.
            setupOverlayFragment();
            if (entry != null) {
                player.playEntry(entry);
            } else if (liveEntry != null) {
                player.playLiveEntry(liveEntry);
            } else if (channel != null) {
                player.playChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void exitActivity() {
        Answers.getInstance().logCustom(new CustomEvent("Video Playback Failed"));
        player.stop();
        finish();
    }

    /**
     * Stores the ratio in the player's percent layout info, then reruns onConfigurationChanged,
     * because the portrait height is derived from it. For example, 1920 by 1080 gives about 1.778,
     * and a 1080 pixel wide portrait screen then gets a height of round(1080 / 1.778) = 608. The
     * cast requires the player's parent to be a PercentRelativeLayout.
     */
    private void updatePlayerAspectRatio(float ratio) {
        PercentRelativeLayout.LayoutParams screenLayoutParams = (PercentRelativeLayout.LayoutParams) player.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = screenLayoutParams.getPercentLayoutInfo();
        info.aspectRatio = ratio;
        player.requestLayout();
        onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Fills the info labels from the first non-null of entry, liveEntry and channel; live entries
     * and channels hide the duration and category views.
     */
    private void fillEntryDetails() {
        // Starts empty so the category loop does nothing when no item is set; in that case the
        // labels show whatever name and description the fields already held.
        String[] newCategories = new String[0];
        if (entry != null) {
            entryId = entry.id;
            entryName = entry.getName(this);
            entryDescription = entry.getDescription(this);
            entry_duration.setText(entry.formattedTime());
            // Categories are one comma-separated string whose nested levels are joined by ">",
            // e.g. "News,Sports>Football".
            newCategories = entry.categories.split(",");
        } else if (liveEntry != null) {
            entryId = liveEntry.id;
            entryName = liveEntry.getName(this);
            entryDescription = liveEntry.getDescription(this);
            entry_duration.setVisibility(View.GONE);
            entry_duration_title.setVisibility(View.GONE);
            entry_category_text.setVisibility(View.GONE);
            entry_category_title.setVisibility(View.GONE);
            newCategories = liveEntry.categories.split(",");
        } else if (channel != null) {
            entryId = channel.getId();
            entryName = channel.name;
            // A channel must carry a non-null entry, which supplies its description and
            // categories.
            entryDescription = channel.entry.description;
            entry_duration.setVisibility(View.GONE);
            entry_duration_title.setVisibility(View.GONE);
            entry_category_text.setVisibility(View.GONE);
            entry_category_title.setVisibility(View.GONE);
            newCategories = channel.entry.categories.split(",");
        }
        entry_title.setText(entryName);
        entry_desc.setText(entryDescription);
        
        // On TV the related list is hidden; other screens use 20 and 14 as text sizes, which
        // setTextSize(float) reads as scaled pixels.
        if (pvpHelper.isTvScreen()) {
            vod_fragment.setVisibility(View.GONE);
        } else {
            entry_title.setTextSize(20);
            entry_desc.setTextSize(14);
        }

        // Takes the first category containing categoryName and shows its last ">" segment: with
        // categoryName "Sports" and categories "News,Sports>Football", the label becomes
        // "Football". With no match the label keeps its old text. categoryName must be non-null,
        // because contains throws on null and even an empty categories string splits into one
        // element.
        for (String category : newCategories) {
            if (category.contains(categoryName)) {
                String[] nestedCategories = category.split(">");
                entry_category_text.setText(nestedCategories[nestedCategories.length - 1]);
                break;
            }
        }
        try {
            // The action bar exists only after setToolbar; otherwise the exception is logged and
            // the title is skipped.
            getSupportActionBar().setTitle(entryName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerError() {
        exitActivity();
    }

    @Override
    public void onPlayerStart() {
        updatePlayerAspectRatio(BambooPlayer.videoAspectRatio); // sets player to the current video aspect ratio
        beaconHelper.start(); // starting the beacon
        // The still-watching countdown runs only for channels, and only when pvpHelper enables it;
        // its delay also comes from pvpHelper.
        if (channel != null && pvpHelper.showStillWatchingDialog()) {
            startStillWatchingTimer();
        }
    }

    @Override
    public void onPlayerVideoSizeChanged(int width, int height) {
        // Float division keeps the fraction: 1280 by 720 gives about 1.78 rather than integer
        // division's 1.
        updatePlayerAspectRatio((float) width / (float) height); // transforms player to new aspect size
    }

    /**
     * Nothing happens at the end of playback; the screen stays open.
     */
    @Override
    public void onPlayerComplete() {
    }

    /**
     * The annotation delays this by one second on the UI thread; toggleBars can later change the
     * fullscreen flags it sets.
     */
    @UiThread(delay = 1000)
    void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Landscape gives the player the whole parent and hides the toolbar, info panel and list.
     * Portrait shows them again and sets the player height from the screen width and the stored
     * aspect ratio; the list stays hidden on TV screens. Any other orientation value leaves params
     * as they were but still reapplies them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams)  player.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float newWidth = metrics.widthPixels;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            main_toolbar.setVisibility(View.GONE);
            entry_info.setVisibility(View.GONE);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            vod_fragment.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            main_toolbar.setVisibility(View.VISIBLE);
            entry_info.setVisibility(View.VISIBLE);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = Math.round(newWidth / info.aspectRatio);
            if (!pvpHelper.isTvScreen()) {
                vod_fragment.setVisibility(View.VISIBLE);
            }
        }
        readdPlayer(params);
    }

    /**
     * Runs on the UI thread. Below Lollipop it re-adds the player only when it currently has a
     * parent, and it always adds it into video_view_container.
     */
    @UiThread
    void readdPlayer(PercentRelativeLayout.LayoutParams params) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // below Lollipop the player has to be removed and re-added to apply new layout params
            RelativeLayout parentPlayer = (RelativeLayout) player.getParent();
            if (parentPlayer != null) {
                parentPlayer.removeView(player);
                player.setLayoutParams(params);
                video_view_container.addView(player, params);
            }
        } else { // lollipop and above
            player.setLayoutParams(params);
        }
    }

    /**
     * Must run before fillEntryDetails, which titles the action bar installed here; the up arrow
     * enabled here is handled by onSupportNavigateUp.
     */
    public void setToolbar () {
        main_toolbar.setBackgroundColor(Color.parseColor(pvpHelper.getPrimaryColorHexString()));
        main_toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(main_toolbar);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the current category items in one unnamed PvpCategory and shows them in a new list
     * fragment. Only non-TV screens register for item clicks, so on TV the list never reaches
     * itemClicked.
     */
    public void showEntries() {
        categoryItems = uiUtils.currentCategoryItems;
        categoryName = uiUtils.currentCategoryName;
        
        PvpCategory vodCategory = new PvpCategory();
        vodCategory.name = "";
        vodCategory.entries = categoryItems;

        BambooVodFragment.ViewType viewType = BambooVodFragment.ViewType.CATEGORY;
        ArrayList<PvpCategory> newCategories = new ArrayList<>();
        newCategories.add(vodCategory);

        bambooVodFragment = BambooVodFragment_.newInstance(newCategories, viewType, uiUtils.currentNavItem);

        if (!pvpHelper.isTvScreen()) {
            bambooVodFragment.itemClickedListener = this;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out any list fragment already in the container instead of stacking a
        // second one.
        ft.replace(R.id.vod_fragment, bambooVodFragment);
        ft.commit();
    }

    /**
     * setFlags(value, mask) changes only the masked bits. Showing sets FORCE_NOT_FULLSCREEN and
     * leaves FULLSCREEN as it was; hiding sets FULLSCREEN and clears FORCE_NOT_FULLSCREEN in one
     * call.
     */
    public void toggleBars(boolean visible) {
        if (visible) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Used only for a channel on a TV screen: it requests the schedule, whose callback shows the
     * overlay, and fades the info label in for five seconds using a one-shot timer.
     */
    public void setupOverlayFragment() {
        if (channel != null && pvpHelper.isTvScreen()) {
            player_overlay_container.setVisibility(View.VISIBLE);
            channelModel.getScheduleForChannel(channel,this);
            uiUtils.fadeIn(player_overlay_info_label);
            Timer timer = new Timer("player overlay info label timer");
            TimerTask hideInfoLabel = new TimerTask() {
                @Override
                public void run() {
                    uiUtils.fadeOut(player_overlay_info_label);
                    // The one task has run, so the timer's thread ends.
                    timer.cancel();
                }
            };
            // 5000 ms: the label fades out five seconds after it fades in.
            timer.schedule(hideInfoLabel, 5000);
        } else {
            player_overlay_container.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the one playerOverlayFragment instance. The menu and D-pad callers check
     * isOverlayShowing first; the schedule response calls this whenever a schedule arrives.
     */
    @UiThread
    void displayOverlayFragment() {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The last two animations apply only to back-stack pops, and this transaction is not
            // added to the back stack.
            ft.setCustomAnimations(R.anim.trans_slide_in_up, R.anim.trans_slide_out_down, R.anim.trans_slide_in_up, R.anim.trans_slide_out_down);
            ft.add(R.id.player_overlay_container, playerOverlayFragment);
            ft.commit();
            // Moves focus to the overlay container so remote navigation starts there.
            player_overlay_container.requestFocus();
            isOverlayShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the container out over the system short animation time and removes the fragment only
     * when the animation ends. The annotation posts it to the UI thread, so the hide timer's
     * background thread can call it.
     */
    @UiThread
    void removeOverlayFragment() {
        Animation slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.trans_slide_out_down);
        slideDownAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(playerOverlayFragment);
                ft.commit();
                isOverlayShowing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        player_overlay_container.startAnimation(slideDownAnimation);
    }

    @Override
    public void channelRequestSuccess(PvpChannel channel) {
    }

    @Override
    public void channelRequestSuccess(ArrayList<PvpChannel> channels) {
    }

    @Override
    public void channelRequestFail() {
    }

    /**
     * Keeps only items that end after now on the server clock, which is local seconds minus the
     * server offset. With local time 1000 and offset 30, now is 970: an item ending at 970 is
     * dropped and one ending at 971 is kept. It then shows the overlay and starts its hide timer.
     */
    @Override
    public void channelScheduleRequestSuccess(PvpChannel channel) {
        scheduleItems.clear();
        long nowUnixTime = System.currentTimeMillis() / 1000L - pvpHelper.getServerTimeOffset();
        List<PvpChannelScheduleItem> allScheduleItems = channel.getScheduleItems();

        for (PvpChannelScheduleItem item : allScheduleItems) {
            if (item.endTime > nowUnixTime) {
                scheduleItems.add(item);
            }
        }
        playerOverlayFragment.setScheduleItems(scheduleItems);
        displayOverlayFragment();
        startScheduleHideTimer();
    }

    @Override
    public void entryRequestSuccess(PvpEntry baseEntry) {
    }

    @Override
    public void entryRequestSuccess(List<PvpEntry> entries) {
    }

    @Override
    public void entryRequestSuccessWithMeta(List<PvpEntry> pvpEntries, PvpMeta pMeta) {
    }

    @Override
    public void entryRequestFail() {
    }

    /**
     * Verification passed, so playback starts without a purchase dialog.
     */
    @Override
    public void entryPurchaseSuccess() {
        startVideo();
    }

    /**
     * If the dialog cannot be shown, a FAILURE result goes back from the screen two seconds later.
     */
    @Override
    public void entryPurchaseFail() {
        try {
            presentPurchaseModal();
        } catch (Exception e) {
            e.printStackTrace();
            onDialogFragmentDismiss(BambooDialogFragmentResult.FAILURE);
        }
    }

    @Override
    public void entryPackageRequestSuccess(PvpPackage entryPackage) {

    }

    @Override
    public void entryPackageRequestFail() {

    }

    /**
     * Cancels any earlier timer so only one hide is pending. After 10000 ms the task removes the
     * overlay if it is still showing and then cancels its own timer; if the overlay is already
     * hidden, the timer stays set until the next cancel.
     */
    void startScheduleHideTimer() {
        cancelScheduleHideTimer();

        scheduleHideTimer = new Timer(("Schedule hide timer"));
        scheduleHideTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (scheduleHideTimer != null) {
                    if (isOverlayShowing) {
                        removeOverlayFragment();
                        cancelScheduleHideTimer();
                    }
                }
            }
        };
        scheduleHideTimer.schedule(scheduleHideTimerTask, 10000);
    }

    /**
     * Does nothing when no timer is set; nulling the field also makes a task that runs later skip
     * its work.
     */
    void cancelScheduleHideTimer() {
        if (scheduleHideTimer != null) {
            scheduleHideTimer.cancel();
            scheduleHideTimer = null;
        }
    }

    /**
     * Starts a new countdown after cancelling any old one. The delay from pvpHelper is taken in
     * milliseconds, as Timer.schedule expects. The dialog's Yes button calls this again, so each
     * answer begins a new period.
     */
    void startStillWatchingTimer() {
        cancelStillWatchingTimer();

        stillWatchingTimer = new Timer(("Still watching timer"));
        stillWatchingTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (stillWatchingTimer != null) {
                    showStillWatchingDialog();
                }
            }
        };
        stillWatchingTimer.schedule(stillWatchingTimerTask, pvpHelper.showStillWatchingDialogDelay());
    }

    void cancelStillWatchingTimer() {
        if (stillWatchingTimer != null) {
            stillWatchingTimer.cancel();
            stillWatchingTimer = null;
        }
    }

    /**
     * Pauses first, and cannot be cancelled, so the viewer must answer. Yes resumes and restarts
     * the countdown; No leaves through exitActivity, which also logs the playback failure event.
     */
    @UiThread
    void showStillWatchingDialog() {
        player.pause();
        new AlertDialog.Builder(this).setTitle(localizationHelper.localizedString("Still Watching")).setMessage(localizationHelper.localizedString("Are you still watching?"))
                .setPositiveButton(localizationHelper.localizedString("Yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        player.resume();
                        startStillWatchingTimer();
                    }
                })
                .setNegativeButton(localizationHelper.localizedString("No"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitActivity();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Shows a frameless, non-cancelable purchase dialog that reports back through
     * onDialogFragmentDismiss. The reference is kept so retries, dismissal and onActivityResult
     * can reach it.
     */
    public void presentPurchaseModal() {
        System.out.println("must purchase!!");
        purchaseFragment = new BambooPurchaseFragment_();
        purchaseFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoPaddingDialog);
        purchaseFragment.setCancelable(false);
        purchaseFragment.listener = this;
        purchaseFragment.show(getSupportFragmentManager(), "BambooPopupFragment");

    }

    /**
     * SUCCESS dismisses the dialog and plays, DEFAULT reruns the country and purchase checks, and
     * any other result, such as FAILURE, goes back; each path runs two seconds later on the UI
     * thread.
     */
    @Override
    public void onDialogFragmentDismiss(BambooDialogFragmentResult result) {
        if (result == BambooDialogFragmentResult.SUCCESS) {
            dismissDialodAndStartVideo();
        } else if (result == BambooDialogFragmentResult.DEFAULT) {
           retryLoadingVideo();
        } else {
            backPressDelayed();
        }
    }

    /**
     * Any exception from onBackPressed is ignored.
     */
    @UiThread(delay = 2000)
    void backPressDelayed() {
        try {
            onBackPressed();
        } catch (Exception e) {
        }
    }

    /**
     * A retry can fail verification again, in which case presentPurchaseModal creates and shows a
     * new dialog.
     */
    @UiThread(delay = 2000)
    void retryLoadingVideo() {
        try {
            // A login change can arrive before any purchase dialog was shown.
            if (purchaseFragment != null) purchaseFragment.dismiss();
            if (canPlay()) {
                checkIfPaid();
            } else {
                blockByCountry();
            }
        } catch (Exception e) {
        }
    }

    /**
     * purchaseFragment must be set; if dismiss throws, the exception is swallowed and startVideo
     * does not run.
     */
    @UiThread(delay = 2000)
    void dismissDialodAndStartVideo() {
        try {
            purchaseFragment.dismiss();
            startVideo();
        } catch (Exception e) {
        }
    }

    /**
     * Handles remote keys only on key release and only on TV screens. Menu and D-pad up and down
     * return true, so default dispatch never sees them; seek, play/pause and left/right fall
     * through to it. Each overlay key cancels the pending auto-hide, so an overlay the viewer
     * touched stays up.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (pvpHelper.isTvScreen()) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
                        player.fastForward();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                        player.rewind();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // PLAY toggles just like PLAY_PAUSE, so pressing it during playback pauses.
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        if (player.isPlaying()) {
                            player.pause();
                            beaconHelper.stop();
                        } else {
                            player.resume();
                            beaconHelper.start();
                        }
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        if (channel != null) {
                            cancelScheduleHideTimer();
                            if (isOverlayShowing) {
                                removeOverlayFragment();
                            } else {
                                displayOverlayFragment();
                            }
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (channel != null && !isOverlayShowing) {
                            cancelScheduleHideTimer();
                            displayOverlayFragment();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (channel != null && isOverlayShowing) {
                            cancelScheduleHideTimer();
                            removeOverlayFragment();
                        }
                        return true;
                    // Left and right only stop the auto-hide and then reach the default dispatch.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (channel != null) {
                            cancelScheduleHideTimer();
                        }
                        break;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The up arrow finishes without logging the failure event that exitActivity sends.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Switches to the tapped item by exact class, stores it in uiUtils so startVideo rereads it,
     * and clears the other two kinds. An item of any other class changes nothing, but the details
     * are still refilled and checkIfPaid runs again for the current item.
     */
    @Override
    public void itemClicked(int itemPosition) {
        if (categoryItems.get(itemPosition).getClass() == PvpEntry.class) {
            entry = (PvpEntry) categoryItems.get(itemPosition);
            uiUtils.setCurrentlyPlayingEntry(entry);
            // Only plain entries set the entryId field here; fillEntryDetails sets it for every
            // kind anyway.
            entryId = entry.id;
            liveEntry = null;
            channel = null;
        } else if (categoryItems.get(itemPosition).getClass() == PvpLiveEntry.class) {
            liveEntry = (PvpLiveEntry) categoryItems.get(itemPosition);
            uiUtils.setCurrentlyPlayingLiveEntry(liveEntry);
            entry = null;
            channel = null;
        } else if (categoryItems.get(itemPosition).getClass() == PvpChannel.class) {
            channel = (PvpChannel) categoryItems.get(itemPosition);
            uiUtils.setCurrentlyPlayingChannel(channel);
            entry = null;
            liveEntry = null;
        }

        fillEntryDetails();
        checkIfPaid();

    }

    /**
     * Only request code 3 is handled, and purchaseFragment must be set when that result arrives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                // forward the result to BambooPurchaseFragment
                purchaseFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
