/*
 * Subclass of BambooGalleryActivity that supplies its beans and views and sends many of its
 * methods to the right thread. UI methods are posted to the main looper, some after a fixed delay,
 * while the data loads (channels, nav-item gallery, category entries, live entries and search) run
 * on BackgroundExecutor. Every wrapper returns before the work has happened. onViewChanged is
 * where views, listeners and afterViews come together, and it runs from each setContentView.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpCategoryModel_;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpLiveEntryModel_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans before the activity is created, then sets the layout, binds the views, wires
 * the drawer's click and focus listeners and runs afterViews. The options menu is inflated before
 * the activity's own onCreateOptionsMenu looks its items up.
 */
public final class BambooGalleryActivity_
        extends BambooGalleryActivity
        implements HasViews, OnViewChangedListener {

    /**
     * This activity's own notifier. It receives the registration made in init_, and each
     * setContentView notifies it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread whichever thread makes
     * the call.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier becomes the current one, so registrations made in init_ and
        // during super.onCreate go to it. The previous notifier is restored before the layout is
        // set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so every bean field is already set when the parent's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding still works after the restore, because setContentView notifies
        // onViewChangedNotifier_ directly rather than the current notifier.
        setContentView(R.layout.activity_bamboo_gallery);
    }

    private void init_(Bundle savedInstanceState) {
        // At this point the current notifier is onViewChangedNotifier_, so this activity is
        // registered with its own notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each bean is looked up with this activity as its context.
        localizationHelper = PvpLocalizationHelper_.getInstance_(this);
        tokenModel = PvpTokenModel_.getInstance_(this);
        categoryModel = PvpCategoryModel_.getInstance_(this);
        channelModel = PvpChannelModel_.getInstance_(this);
        entryModel = PvpEntryModel_.getInstance_(this);
        liveEntryModel = PvpLiveEntryModel_.getInstance_(this);
        uiUtils = BambooUiUtils_.getInstance_(this);
        helper = PvpHelper_.getInstance_(this);
        categoryListAdapter = BambooCategoryListAdapter_.getInstance_(this);
        entryListRecyclerViewAdapter = BambooEntryListRecyclerViewAdapter_.getInstance_(this);
    }

    /**
     * HasViews needs a findViewById that returns View; the platform's own has been generic since
     * API 26.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later setContentView also rebinds every field, attaches the listeners again and runs
        // afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The View overloads notify too, so a layout built in code binds the same way as a layout
        // resource.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_bamboo_main, menu);
        // The value returned by super decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field whose id is missing from the layout becomes null without an error; the cast of
        // null succeeds.
        main_toolbar = ((Toolbar) hasViews.findViewById(R.id.main_toolbar));
        main_toolbar_image = ((ImageView) hasViews.findViewById(R.id.main_toolbar_image));
        swipe_refresh_layout = ((SwipeRefreshLayout) hasViews.findViewById(R.id.swipe_refresh_layout));
        main_activity_drawer_layout = ((DrawerLayout) hasViews.findViewById(R.id.main_activity_drawer_layout));
        main_activity_drawer_listview = ((ListView) hasViews.findViewById(R.id.main_activity_drawer_listview));
        main_activity_progress_view = ((ProgressBar) hasViews.findViewById(R.id.main_activity_progress_view));
        play_page_fragment = ((FrameLayout) hasViews.findViewById(R.id.play_page_fragment));
        vod_fragment = ((FrameLayout) hasViews.findViewById(R.id.vod_fragment));
        playFrame = ((RelativeLayout) hasViews.findViewById(R.id.play_frame));
        main_activity_drawer_search_container = ((RelativeLayout) hasViews.findViewById(R.id.main_activity_drawer_search_container));
        main_activity_drawer_search_icon = ((ImageView) hasViews.findViewById(R.id.main_activity_drawer_search_icon));
        main_activity_drawer_search_label = ((TextView) hasViews.findViewById(R.id.main_activity_drawer_search_label));
        main_activity_drawer_settings_container = ((RelativeLayout) hasViews.findViewById(R.id.main_activity_drawer_settings_container));
        main_activity_drawer_settings_icon = ((ImageView) hasViews.findViewById(R.id.main_activity_drawer_settings_icon));
        main_activity_drawer_settings_label = ((TextView) hasViews.findViewById(R.id.main_activity_drawer_settings_label));
        main_activity_drawer_login_container = ((RelativeLayout) hasViews.findViewById(R.id.main_activity_drawer_login_container));
        main_activity_drawer_login_icon = ((ImageView) hasViews.findViewById(R.id.main_activity_drawer_login_icon));
        main_activity_drawer_login_label = ((TextView) hasViews.findViewById(R.id.main_activity_drawer_login_label));
        main_activity_drawer_image = ((ImageView) hasViews.findViewById(R.id.main_activity_drawer_image));
        main_activity_drawer_main_view = ((RelativeLayout) hasViews.findViewById(R.id.main_activity_drawer_main_view));
        main_activity_drawer_user_view = ((RelativeLayout) hasViews.findViewById(R.id.main_activity_drawer_user_view));
        main_activity_drawer_user_image = ((ImageView) hasViews.findViewById(R.id.main_activity_drawer_user_image));
        main_activity_drawer_user_name = ((TextView) hasViews.findViewById(R.id.main_activity_drawer_user_name));
        {
            // A listener is attached only when the view exists. The search container also gets a
            // focus listener further down, through a second lookup.
            View view = hasViews.findViewById(R.id.main_activity_drawer_search_container);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click goes to the parent's method of the same name.
                        BambooGalleryActivity_.this.main_activity_drawer_search_container();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.main_activity_drawer_settings_container);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BambooGalleryActivity_.this.main_activity_drawer_settings_container();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.main_activity_drawer_login_container);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BambooGalleryActivity_.this.main_activity_drawer_login_container();
                    }
                });
            }
        }
        {
            // hasFocus is not passed on, so the handler runs both when the container gains focus
            // and when it loses it.
            View view = hasViews.findViewById(R.id.main_activity_drawer_search_container);
            if (view != null) {
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        BambooGalleryActivity_.this.main_activity_drawer_search_container_focus();
                    }
                });
            }
        }
        {
            // Like the search container, the settings container's focus handler runs on both
            // gaining and losing focus.
            View view = hasViews.findViewById(R.id.main_activity_drawer_settings_container);
            if (view != null) {
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        BambooGalleryActivity_.this.main_activity_drawer_settings_container_focus();
                    }
                });
            }
        }
        {
            // The login container's focus handler also runs on every focus change, in either
            // direction.
            View view = hasViews.findViewById(R.id.main_activity_drawer_login_container);
            if (view != null) {
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        BambooGalleryActivity_.this.main_activity_drawer_login_container_focus();
                    }
                });
            }
        }
        // Runs last, after every field and listener is set, so afterViews can use them.
        afterViews();
    }

    @Override
    void setLoggedIn() {
        // The call is posted even when made on the main thread, so the change shows on a later
        // pass of the loop, not when the call returns.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.setLoggedIn();
            }
        });
    }

    @Override
    void setActionbarTitle(final String title) {
        // title is captured when the call is made; the Runnable applies that value later.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.setActionbarTitle(title);
            }
        });
    }

    @Override
    void handleFirstLaunchIfNeeded() {
        // Deferred to the main looper like the other posted methods.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.handleFirstLaunchIfNeeded();
            }
        });
    }

    @Override
    public void showWebview(final String url) {
        // url is captured for the posted Runnable, and the web view appears on a later loop pass.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.showWebview(url);
            }
        });
    }

    @Override
    public void showSettingsFragment() {
        // The settings fragment is shown on a later pass of the main loop.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.showSettingsFragment();
            }
        });
    }

    @Override
    void hideStatusBar() {
        // Runs after 1000 ms. Nothing cancels earlier posts, so each call within that second runs
        // the parent's method once.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.hideStatusBar();
            }
        }, 1000L);
    }

    @Override
    void getCategoryTree(final String category) {
        // The category tree call is posted to the main thread, unlike getCategoryEntries, which
        // runs in the background.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.getCategoryTree(category);
            }
        });
    }

    @Override
    public void showVodFragment(final ArrayList<?> content, final BambooVodFragment.ViewType type, final boolean addToBackStack) {
        // content is captured as a reference, so changes made to that list before the Runnable
        // runs are seen by the fragment.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.showVodFragment(content, type, addToBackStack);
            }
        });
    }

    @Override
    void focusSearchView() {
        // Runs 200 ms after the call.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.focusSearchView();
            }
        }, 200L);
    }

    @Override
    void showPlayFragment(final boolean show) {
        // show is captured, and the posted calls run in the order they were made.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.showPlayFragment(show);
            }
        });
    }

    @Override
    public void toggleSpinner(final boolean visible) {
        // Posts to one handler run in order, so a show followed by a hide ends hidden.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.toggleSpinner(visible);
            }
        });
    }

    @Override
    void toggleRefreshControl(final boolean refreshing) {
        // Lets code on any thread set the refresh control's state.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.toggleRefreshControl(refreshing);
            }
        });
    }

    @Override
    void showInputMethod(final View view) {
        // Runs 200 ms after the call, on the view captured at call time.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                BambooGalleryActivity_.super.showInputMethod(view);
            }
        }, 200L);
    }

    @Override
    void getChannels() {
        // Runs on a BackgroundExecutor worker and returns at once, before the parent's getChannels
        // has finished.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // This runs off the main thread, so views should be changed only through the
                    // posted methods above.
                    BambooGalleryActivity_.super.getChannels();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler, along
                    // with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getGalleryFromNavItem(final HashMap navItem) {
        // navItem is captured as a reference and read on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.getGalleryFromNavItem(navItem);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getCategoryEntries(final String category) {
        // Loads a category's entries in the background; the wrapper returns before they arrive.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.getCategoryEntries(category);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getLiveEntries() {
        // Live entries are fetched on a worker thread, and any failure goes to the default
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.getLiveEntries();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void searchEntries(final String searchText) {
        // searchText is captured when the call is made; each call starts its own background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BambooGalleryActivity_.super.searchEntries(searchText);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
