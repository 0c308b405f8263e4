/*
 * Runs the main browsing screen. It has a navigation drawer of configured nav items and a content
 * area that swaps list, settings, webview and search fragments. On TV screens only, a play page
 * panel sits beside the list. Picking a drawer row goes through getItemsByNavItemPosition: it
 * stores the nav item in uiUtils.currentNavItem and starts a model request, and the model then
 * calls the request-success methods here, which build a new BambooVodFragment through
 * showVodFragment. The flags isShowingSearch, isShowingSettings and updateTitle, together with
 * selectedCategoryIndex, decide what back presses, refreshes and drawer events do.
 */
package com.evdevia.bamboomobileui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.kaltura.client.enums.KalturaMediaType;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.CircleTransform;
import com.evdevia.pvpclient.models.PvpCategoryModel;
import com.evdevia.pvpclient.models.PvpCategoryModelCallback;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModel;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpLiveEntryModel;
import com.evdevia.pvpclient.models.PvpLiveEntryModelCallback;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpclient.objects.PvpResult;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@OptionsMenu(resName = "menu_bamboo_main")
@EActivity(resName = "activity_bamboo_gallery")
public class BambooGalleryActivity extends AppCompatActivity implements
        PvpCategoryModelCallback, PvpChannelModelCallback, PvpEntryModelCallback, PvpLiveEntryModelCallback,
        BambooVodFragment.OnFragmentInteractionListener, BambooPlayPageFragment.OnFragmentInteractionListener,
        SwipeRefreshLayout.OnRefreshListener, BambooVodFragment.OnScrollListener {

    /**
     * Static, so one Intent is shared by every instance of the activity; goToLogin overwrites it
     * on each call.
     */
    private static Intent intent;
    /**
     * Height of vod_fragment as inflated, read in afterViews before the non-TV branch replaces it
     * with MATCH_PARENT. On TV screens, showPlayFragment puts this height back whenever the play
     * panel is shown.
     */
    private static int originalVodFragmentHeight = 0;

    /**
     * Drawer position of the content now shown. Refresh, leaving settings and the drawer click
     * filter all reload this position, and only nav items that replace the content update it.
     */
    private int selectedCategoryIndex = 0;
    /**
     * When false, opening or closing the drawer leaves the action bar title as it is. Action-only
     * nav items (external URL, offline, logout) and the search and settings rows set it false.
     */
    private boolean updateTitle = true;
    /**
     * Debounces search typing: each text change cancels the pending searchRunnable and posts a new
     * one 500 ms later.
     */
    private Handler searchHandler = new Handler();
    /**
     * Latest query text; onQueryTextChange writes it and hideSearch clears it.
     */
    private String searchFieldText = "";
    /**
     * Handed to showSearch as the starting content of a newly opened search fragment.
     */
    private ArrayList<PvpEntry> searchResults = new ArrayList<>();

    @Bean
    PvpLocalizationHelper localizationHelper;
    @Bean
    PvpTokenModel tokenModel;
    @Bean
    PvpCategoryModel categoryModel;
    @Bean
    PvpChannelModel channelModel;
    @Bean
    PvpEntryModel entryModel;
    @Bean
    PvpLiveEntryModel liveEntryModel;

    @Bean
    BambooUiUtils uiUtils;
    @Bean
    PvpHelper helper;
    @Bean
    BambooCategoryListAdapter categoryListAdapter;
    @Bean
    BambooEntryListRecyclerViewAdapter entryListRecyclerViewAdapter;

    /**
     * Ties the toolbar's hamburger icon to the drawer; built in setupToolBar.
     */
    ActionBarDrawerToggle drawerToggle;

    @ViewById
    Toolbar main_toolbar;
    @ViewById
    ImageView main_toolbar_image;

    @ViewById
    SwipeRefreshLayout swipe_refresh_layout;
    @ViewById
    DrawerLayout main_activity_drawer_layout;
    @ViewById
    ListView main_activity_drawer_listview;
    @ViewById
    ProgressBar main_activity_progress_view;

    @ViewById
    FrameLayout play_page_fragment;

    @ViewById
    FrameLayout vod_fragment;

    @ViewById(resName = "play_frame")
    RelativeLayout playFrame;

    @ViewById
    RelativeLayout main_activity_drawer_search_container;
    @ViewById
    ImageView main_activity_drawer_search_icon;
    @ViewById
    TextView main_activity_drawer_search_label;

    @ViewById
    RelativeLayout main_activity_drawer_settings_container;
    @ViewById
    ImageView main_activity_drawer_settings_icon;
    @ViewById
    TextView main_activity_drawer_settings_label;

    @ViewById
    RelativeLayout main_activity_drawer_login_container;
    @ViewById
    ImageView main_activity_drawer_login_icon;
    @ViewById
    TextView main_activity_drawer_login_label;

    @ViewById
    ImageView main_activity_drawer_image;

    @ViewById
    RelativeLayout main_activity_drawer_main_view;
    @ViewById
    RelativeLayout main_activity_drawer_user_view;
    @ViewById
    ImageView main_activity_drawer_user_image;
    @ViewById
    TextView main_activity_drawer_user_name;

    /**
     * Created at the end of afterViews and unregistered in onDestroy, so the register and
     * unregister calls must stay paired.
     */
    private BroadcastReceiver loginReceiver;
    private BambooSettingsFragment settingsFragment;
    private BambooPlayPageFragment playPageFragment;
    private BambooPopupFragment popupFragment;
    private BambooVodFragment vodFragment;
    private BambooWebviewFragment webviewFragment;

    /**
     * Null until onCreateOptionsMenu runs, which is why setActionbarTitle checks it before
     * refreshing the logo item.
     */
    private Menu optionsMenu;
    /**
     * Also null before the menu exists; hideAndCloseSearch checks for that.
     */
    private SearchView searchView;
    private AlertDialog.Builder logoutDialog;
    private Runnable searchRunnable;
    /**
     * True while the search fragment is the content. It routes back presses, debounced searches
     * and entry callbacks to search behaviour.
     */
    private boolean isShowingSearch = false;
    /**
     * True while settings replace the content. Back presses and a tap on the current drawer row
     * then reload the selected nav item instead of being ignored.
     */
    private boolean isShowingSettings = false;

    @AfterViews
    void afterViews() {
        // Theme colours come from helper as hex strings; Color.parseColor throws
        // IllegalArgumentException on a malformed one, so a bad config value fails here.
        main_activity_drawer_layout.setBackgroundColor(Color.parseColor(helper.getBackgroundColorHexString()));
        Glide
                .with(this)
                .load(helper.getConfig().branding.get("logoUrl").toString())
                .into(main_activity_drawer_image);

        Glide
                .with(this)
                .load(helper.getConfig().branding.get("logoUrl").toString())
                .into(main_toolbar_image);

        // Must be read before the branch below can overwrite the height.
        ViewGroup.LayoutParams params = vod_fragment.getLayoutParams();
        originalVodFragmentHeight = params.height;

        // TV screens get the play page fragment next to the list. Other screens remove the panel
        // from layout and let the list take the full height.
        if (helper.isTvScreen()) {
            initPlayFragment();
        } else {
            play_page_fragment.setVisibility(View.GONE);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            vod_fragment.setLayoutParams(params);
        }

        swipe_refresh_layout.setOnRefreshListener(this);
        swipe_refresh_layout.setColorSchemeColors(Color.parseColor(helper.getPrimaryColorHexString()));
        swipe_refresh_layout.setProgressBackgroundColorSchemeColor(Color.parseColor(helper.getPrimaryHighlightColorHexString()));
        main_activity_progress_view.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPrimaryColorHexString()), PorterDuff.Mode.MULTIPLY);
        main_activity_drawer_login_icon.setColorFilter(Color.parseColor(helper.getPrimaryHighlightColorHexString()), PorterDuff.Mode.MULTIPLY);

        setupToolBar();
        setupListViews();
        // Loads drawer position 0 at startup. The hideAndCloseSearch call inside does nothing here
        // while searchView is still null.
        getItemsByNavItemPosition(selectedCategoryIndex);
        hideStatusBar();

        setLoggedIn();

        // Three evenly spaced stops, so repeating the first colour keeps the top half solid before
        // it fades to the secondary colour in the bottom half.
        GradientDrawable userViewGD = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                Color.parseColor(helper.getPrimaryColorHexString()),
                Color.parseColor(helper.getPrimaryColorHexString()),
                Color.parseColor(helper.getSecondaryColorHexString())
        });

        GradientDrawable accountViewGD = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                Color.parseColor(helper.getPrimaryHighlightColorHexString()),
                Color.parseColor(helper.getPrimaryHighlightColorHexString()),
                Color.parseColor(helper.getSecondaryColorHexString())
        });

        userViewGD.setCornerRadius(0f);
        accountViewGD.setCornerRadius(0f);
        userViewGD.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        accountViewGD.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        main_activity_drawer_main_view.setBackgroundColor(Color.parseColor(helper.getSecondaryColorHexString()));
        main_activity_drawer_user_view.setBackground(userViewGD);
        main_activity_drawer_image.setBackgroundColor(Color.parseColor(helper.getSecondaryColorHexString()));
        main_activity_drawer_image.setBackground(accountViewGD);

        main_activity_drawer_user_name.setTextColor(Color.parseColor(helper.getPrimaryHighlightColorHexString()));

        main_activity_drawer_search_label.setTextColor(Color.parseColor(helper.getPrimaryHighlightColorHexString()));
        main_activity_drawer_settings_label.setTextColor(Color.parseColor(helper.getPrimaryHighlightColorHexString()));
        main_activity_drawer_login_label.setTextColor(Color.parseColor(helper.getPrimaryHighlightColorHexString()));

        // Posted to the main thread, so the first-launch popup opens after the rest of this setup.
        handleFirstLaunchIfNeeded();

        // Any "userLoginChanged" broadcast re-runs setLoggedIn, so the drawer header and login row
        // follow login changes made elsewhere in the app.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setLoggedIn();
            }
        };

        registerReceiver(loginReceiver, new IntentFilter("userLoginChanged"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
    }

    @UiThread
    void setLoggedIn() {
        if (tokenModel.isLoggedIn()) {
            PvpUser pvpUser = helper.getCurrentUser();
            // A null or empty picture URL falls back to the launcher icon, still cropped to a
            // circle.
            if (pvpUser.info.profilePictureUrl != null && pvpUser.info.profilePictureUrl.length() > 0) {
                Glide
                        .with(this)
                        .load(pvpUser.info.profilePictureUrl)
                        .transform(new CircleTransform(this))
                        .into(main_activity_drawer_user_image);
            } else {
                Glide
                        .with(this)
                        .load(R.mipmap.ic_launcher)
                        .transform(new CircleTransform(this))
                        .into(main_activity_drawer_user_image);
            }

            main_activity_drawer_user_name.setText(pvpUser.getFullName());
            main_activity_drawer_user_view.setVisibility(View.VISIBLE);
            main_activity_drawer_image.setVisibility(View.INVISIBLE);
            main_activity_drawer_login_label.setText(localizationHelper.localizedString("Log Out"));
            main_activity_drawer_login_icon.setImageResource(R.drawable.logout_menu_icon);
        } else {
            main_activity_drawer_user_view.setVisibility(View.INVISIBLE);
            main_activity_drawer_image.setVisibility(View.VISIBLE);
            main_activity_drawer_login_label.setText(localizationHelper.localizedString("Login"));
            main_activity_drawer_login_icon.setImageResource(R.drawable.login_menu_icon);
        }

        // Redraws the category rows after the login state may have changed.
        categoryListAdapter.notifyDataSetChanged();
    }

    // Keeps the saved state bundle non-empty
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Colours the toolbar, decides which drawer search row is shown, and installs the drawer
     * toggle that refreshes focus, title and login state on open and close.
     */
    void setupToolBar() {
        main_toolbar.setBackgroundColor(Color.parseColor(helper.getPrimaryColorHexString()));

        // On non-TV screens the toolbar is always visible and carries the search action, so the
        // drawer's search row is hidden. On TV the toolbar stays as the layout sets it until
        // search is opened from the drawer.
        if (!helper.isTvScreen()) {
            main_toolbar.setVisibility(View.VISIBLE);
            setActionbarTitle(categoryListAdapter.getItemTitle(selectedCategoryIndex));
            main_activity_drawer_search_container.setVisibility(View.GONE);
        }

        if (!helper.isSearchEnabled()) {
            main_activity_drawer_search_container.setVisibility(View.GONE);
        }


        setSupportActionBar(main_toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, main_activity_drawer_layout, main_toolbar, R.string.blank_string, R.string.blank_string) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Gives key navigation a starting point when the drawer opens: the search row, or
                // the first list row when search is off.
                if (helper.isSearchEnabled())
                    main_activity_drawer_search_container.requestFocus();
                else {
                    main_activity_drawer_listview.setSelection(0);
                    main_activity_drawer_listview.requestFocus();
                }

                // Skipped after action-only rows, so their title is not overwritten with the
                // selected category's title.
                if (!helper.isTvScreen() && updateTitle) {
                    setActionbarTitle(categoryListAdapter.getItemTitle(selectedCategoryIndex));
                }

                setLoggedIn();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                main_activity_drawer_search_container.clearFocus();
                if (!helper.isTvScreen() && updateTitle) {
                    setActionbarTitle(categoryListAdapter.getItemTitle(selectedCategoryIndex));
                }
            }
        };

        main_activity_drawer_layout.setDrawerListener(drawerToggle);
        // Matches the hamburger icon to the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    @UiThread
    void setActionbarTitle(String title) {
        getSupportActionBar().setTitle(title);

        if (title == null || title.length() == 0) {
            main_toolbar_image.setVisibility(View.VISIBLE);
        } else {
            main_toolbar_image.setVisibility(View.GONE);
        }

        if (optionsMenu != null)
            onPrepareOptionsMenu(optionsMenu);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Sends framework title changes through setActionbarTitle so the logo switching applies to
        // them too.
        setActionbarTitle(title.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        optionsMenu = menu;

        // Search View
        MenuItem searchMenuItem = menu.findItem(R.id.toolbar_action_search);
        // Hidden entirely when config disables search; the search view is still wired up below.
        searchMenuItem.setVisible(helper.isSearchEnabled());
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search));

        // Tapping the collapsed search icon opens the search fragment on the back stack, so
        // hideSearch's popBackStackImmediate returns to the previous content. The flag check stops
        // a second search fragment from being stacked.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShowingSearch) {
                    showSearch(searchResults, true);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false keeps SearchView's default submit handling; searches are started
                // by text changes only.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Example: typing "cat" quickly posts three runnables. The first two are removed,
                // and one searchEntries call runs with "cat" 500 ms after the last key.
                searchFieldText = newText;
                searchHandler.removeCallbacks(searchRunnable);
                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        searchEntries();
                    }
                };
                searchHandler.postDelayed(searchRunnable, 500);
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard is requested through showInputMethod, which waits 200 ms before
                    // asking for it.
                    showInputMethod(v.findFocus());
                }
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view tears down the search fragment; returning false keeps
                // the default clear-and-collapse behaviour.
                hideSearch();
                return false;
            }
        });

        MenuItem logoMenuItem = menu.findItem(R.id.toolbar_action_logo);

        // The logo menu item shows a view built in code: Glide loads the configured logo resized
        // to 220 by 150 and fit-centred, within 100 to 300 pixel size bounds, with 20 pixels of
        // side padding.
        ImageView mImageView = new ImageView(this);
        mImageView.setMinimumHeight(100);
        mImageView.setMinimumWidth(100);
        mImageView.setMaxHeight(300);
        mImageView.setMaxWidth(300);
        Glide
                .with(this)
                .load(helper.getConfig().branding.get("logoUrl").toString())
                .override(220, 150)
                .fitCenter()
                .into(mImageView);

        mImageView.setPadding(20, 0, 20, 0);
        logoMenuItem.setActionView(mImageView);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem logoMenuItem = menu.findItem(R.id.toolbar_action_logo);
        // The logo item shows only when search is disabled and the title is non-empty. Example:
        // search off and title "Movies" makes it visible; search on hides it whatever the title.
        logoMenuItem.setVisible(!helper.isSearchEnabled() && getSupportActionBar().getTitle().toString().length() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    public void logout() {
        // Asks for confirmation. Yes logs out through tokenModel and, when the config's mobile
        // "loginRequired" value is true, replaces the task with the login screen.
        logoutDialog = new AlertDialog.Builder(this)
                .setTitle(localizationHelper.localizedString("Logout"))
                .setMessage(localizationHelper.localizedString("Are you sure you wish to logout?"))
                .setCancelable(true)
                .setPositiveButton(localizationHelper.localizedString("Yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tokenModel.logout();
                        if ((Boolean) helper.getConfig().mobile.get("loginRequired"))
                            goToLogin(false);
                    }
                })
                .setNegativeButton(localizationHelper.localizedString("No"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        logoutDialog.show();
    }

    void goToLogin(boolean modal) {
        // Modal login is started for a result with the modal action and this activity stays.
        // Otherwise finishAffinity closes this activity and the ones below it in the task, leaving
        // only the login screen.
        intent = new Intent(this, BambooLoginActivity_.class);

        if (modal) {
            intent.setAction(BambooLoginActivity.ACIVITY_INTENT_ACTION_LOGIN_MODAL);
            startActivityForResult(intent, BambooLoginActivity.ACTIVITY_REQUEST_CODE_MODAL);
        } else {
            startActivity(intent);
            finishAffinity();
        }
    }

    void setupListViews() {
        // Category List View
        main_activity_drawer_listview.setAdapter(categoryListAdapter);
        main_activity_drawer_listview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                main_activity_drawer_layout.closeDrawer(GravityCompat.START);

                // A tap on the row already shown is ignored unless settings replaced it, in which
                // case it reloads. Example: at index 2, tapping 2 does nothing; after opening
                // settings, tapping 2 reloads it.
                if (position != selectedCategoryIndex || isShowingSettings) {
                    getItemsByNavItemPosition(position);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshItems();
    }

    void refreshItems() {
        // Reloads the current position; for a negative index it only stops the refresh indicator.
        if (selectedCategoryIndex >= 0) {
            toggleRefreshControl(true);
            getItemsByNavItemPosition(selectedCategoryIndex);
        } else {
            toggleRefreshControl(false);
        }
    }

    /**
     * Handles every drawer row. It resets pull-to-refresh and the spinner, leaves settings, starts
     * the request or action for the nav item's "type", then records the position and restores the
     * TV play panel.
     */
    void getItemsByNavItemPosition(int position) {
        boolean updateIndex = true;
        updateTitle = true;
        swipe_refresh_layout.setEnabled(true);
        toggleSpinner(true);
        // Set before the switch because showVodFragment, reached later from a model callback,
        // passes this map to the new fragment, and entryRequestSuccess reads its "liveFirst" flag.
        uiUtils.currentNavItem = categoryListAdapter.getNavItem(position);
        removeFragment(settingsFragment);
        isShowingSettings = false;

        // A nav item with no "type" makes this switch throw NullPointerException.
        switch ((String) uiUtils.currentNavItem.get("type")) {
            case "gallery":
                hideAndCloseSearch();
                getGalleryFromNavItem(uiUtils.currentNavItem);
                break;
            case "channels":
                hideAndCloseSearch();
                getChannels();
                break;
            case "live":
                hideAndCloseSearch();
                getLiveEntries();
                break;
            // Action-only items keep the index and title, so refresh and back still return to the
            // last list shown. Example: at index 2, tapping a logout row at 5 opens the dialog and
            // selectedCategoryIndex stays 2.
            case "safariUrl":
                updateTitle = false;
                updateIndex = false;
                openUrl((String) uiUtils.currentNavItem.get("value"));
                break;
            case "offline":
                updateTitle = false;
                updateIndex = false;
                Toast.makeText(this, "Coming Soon...", Toast.LENGTH_LONG).show();
                break;
            case "logout":
                updateTitle = false;
                updateIndex = false;
                logout();
                break;
            // Replaces the content and updates the index, but unlike the list types does not close
            // search first.
            case "webview":
                showWebview((String) uiUtils.currentNavItem.get("value"));
                break;
            default:
                // Any other type is treated as a category id in "value" and loads that category's
                // tree.
                hideAndCloseSearch();
                getCategoryTree((String) uiUtils.currentNavItem.get("value"));
                break;
        }

        if (updateIndex) {
            selectedCategoryIndex = position;
        }

        // Runs for every type, including action-only ones, so on TV the play panel and list height
        // are always restored here.
        showPlayFragment(true);
    }

    @Click
    void main_activity_drawer_search_container() {
        updateTitle = false;

        if (main_activity_drawer_layout.isDrawerOpen(GravityCompat.START)) {
            main_activity_drawer_layout.closeDrawer(GravityCompat.START);
        }

        if (helper.isTvScreen()) {
            main_toolbar.setVisibility(View.VISIBLE);
            if (searchView.isIconified()) {
                searchView.setIconified(false);
            }
            focusSearchView();
        }
    }
    @Click
    void main_activity_drawer_settings_container() {
        updateTitle = false;

        if (main_activity_drawer_layout.isDrawerOpen(GravityCompat.START)) {
            main_activity_drawer_layout.closeDrawer(GravityCompat.START);
        }

        removeFragment();
        hideAndCloseSearch();
        showSettingsFragment();
        showPlayFragment(false);
    }
    @Click
    void main_activity_drawer_login_container() {
        if (tokenModel.isLoggedIn())
            logout();
        else
            goToLogin(true);
    }

    @UiThread
    void handleFirstLaunchIfNeeded() {
        if (!helper.hasVisitedApp()) {
            try {
                HashMap<String, String> firstLaunchItem = (HashMap<String, String>) helper.getConfig().mobile.get("firstTimePage");
                if (firstLaunchItem != null) {
                    popupFragment = new BambooPopupFragment_();
                    popupFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoPaddingDialog);
                    popupFragment.navItem = firstLaunchItem;
                    popupFragment.show(getSupportFragmentManager(), "BambooPopupFragment");
                }
            } catch (Exception e) {
                // No-op
            }
        }
    }

    @UiThread
    public void showWebview(String url) {
        webviewFragment = BambooWebviewFragment.newInstance(url);
        webviewFragment.onScrollListener = this;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.vod_fragment, webviewFragment);
        // commit throws IllegalStateException once state has been saved. The fallback commits
        // anyway, accepting that this change can be lost if the activity is restored.
        try {
            ft.commit();
        } catch (Exception e) {
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e2) {
                // No-op
            }
        }
        vod_fragment.requestFocus();

        // Stops an indicator left running when a pull-to-refresh reloaded into a webview, since no
        // model callback will stop it.
        toggleRefreshControl(false);
    }

    @UiThread
    public void showSettingsFragment() {
        toggleSpinner(false);
        isShowingSettings = true;

        // Pull-to-refresh stays off while settings show; getItemsByNavItemPosition turns it back
        // on.
        swipe_refresh_layout.setEnabled(false);
        settingsFragment = new BambooSettingsFragment_();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.vod_fragment, settingsFragment);
        try {
            ft.commit();
        } catch (Exception e) {
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception e2) {
                // No-op
            }
        }
        vod_fragment.requestFocus();
    }

    @FocusChange(resName = "main_activity_drawer_search_container")
    void main_activity_drawer_search_container_focus() {
        // Tints the row while it holds focus, so key navigation shows which drawer row is
        // selected.
        if (main_activity_drawer_search_container.hasFocus()) {
            main_activity_drawer_search_container.setBackgroundColor(Color.parseColor("#11000000"));
        } else {
            main_activity_drawer_search_container.setBackgroundResource(R.color.transparent);
        }
    }
    @FocusChange(resName = "main_activity_drawer_settings_container")
    void main_activity_drawer_settings_container_focus() {
        if (main_activity_drawer_settings_container.hasFocus()) {
            main_activity_drawer_settings_container.setBackgroundColor(Color.parseColor("#11000000"));
        } else {
            main_activity_drawer_settings_container.setBackgroundResource(R.color.transparent);
        }
    }
    @FocusChange(resName = "main_activity_drawer_login_container")
    void main_activity_drawer_login_container_focus() {
        if (main_activity_drawer_login_container.hasFocus()) {
            main_activity_drawer_login_container.setBackgroundColor(Color.parseColor("#11000000"));
        } else {
            main_activity_drawer_login_container.setBackgroundResource(R.color.transparent);
        }
    }

    @Background
    void getChannels() {
        toggleSpinner(true);
        channelModel.getChannels(this);
    }

    @Background
    void getGalleryFromNavItem(HashMap navItem) {
        // Nav items with "endpoint" and "filter" load page 1 from that endpoint with a copy of the
        // filter map. If building the request throws, it falls back to the category id in "value";
        // for example, a missing "filter" makes new HashMap(null) throw NullPointerException.
        try {
            String endpoint = (String) navItem.get("endpoint");
            HashMap<String, String> filter = new HashMap<>((HashMap<String, String>) navItem.get("filter"));
            entryModel.getEntries(endpoint, 1, filter, this);
        } catch (Exception e) {
            getCategoryEntries((String) navItem.get("value"));
        }
    }

    @Background
    void getCategoryEntries(String category) {
        toggleSpinner(true);
        entryModel.getEntriesByCategory(category, 0, this);
    }

    @Background
    void getLiveEntries() {
        toggleSpinner(true);
        liveEntryModel.getLiveEntries(0, this);
    }

    /**
     * Target of the debounced runnable. It does nothing if search was closed before the 500 ms ran
     * out.
     */
    void searchEntries() {
        if (isShowingSearch) {
            searchEntries(searchFieldText);
        }
    }

    @Background
    void searchEntries(String searchText) {
        if (searchText == null) {
            searchText = searchFieldText;
        }

        if (isShowingSearch) {
            if (searchFieldText.length() == 0) {
                entryRequestSuccess(new ArrayList<PvpEntry>());
            } else {
                toggleSpinner(true);
                entryModel.getEntries(1, searchText, this);
                Answers.getInstance().logSearch(new SearchEvent().putQuery(searchText));
            }
        }
    }

    @UiThread(delay = 1000)
    void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @UiThread
    void getCategoryTree(String category) {
        toggleSpinner(true);
        categoryModel.getCategoryTree(category, this);
    }

    void openUrl(String url) {
        // Opens the URL in whatever app handles ACTION_VIEW. If no app can handle it, or the URL
        // is null so Uri.parse throws, it prints the trace and shows a toast instead.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Cannot open this URL", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back priority: settings reload the selected item; then search closes. With an empty back
        // stack it closes an open drawer, opens the drawer on TV, or leaves the screen elsewhere;
        // otherwise it pops the back stack.
        int fragmentStack = getSupportFragmentManager().getBackStackEntryCount();
        if (isShowingSettings) {
            getItemsByNavItemPosition(selectedCategoryIndex);
            setActionbarTitle(categoryListAdapter.getItemTitle(selectedCategoryIndex));
        } else if (isShowingSearch) {
            hideAndCloseSearch();
        } else if (fragmentStack == 0) {
            if (main_activity_drawer_layout.isDrawerOpen(GravityCompat.START)) {
                main_activity_drawer_layout.closeDrawers();
            } else {
                if (helper.isTvScreen()) {
                    main_activity_drawer_layout.openDrawer(GravityCompat.START);
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void categoryRequestSuccess(PvpCategory category) {
        toggleRefreshControl(false);
        ArrayList<PvpCategory> categories = new ArrayList<>();
        categories.add(category);
        showEntriesByCategory(categories, false);
    }

    @Override
    public void categoryRequestSuccess(ArrayList<PvpCategory> categories) {
        toggleRefreshControl(false);
        showEntriesByCategory(categories, false);
    }

    @Override
    public void categoryRequestFail() {
        toggleRefreshControl(false);
    }

    /**
     * Passed on only when a play page exists, which only initPlayFragment on TV screens creates;
     * elsewhere the selection is ignored.
     */
    public void updateSelectedEntry(PvpEntry pvpEntry) {
        if (playPageFragment != null) {
            playPageFragment.setEntry(pvpEntry);
        }
    }

    public void updateSelectedChannel(PvpChannel channel) {
        if (playPageFragment != null) {
            playPageFragment.setChannel(channel);
        }
    }

    public void updateSelectedLiveEntry(PvpLiveEntry pvpEntry) {
        if (playPageFragment != null) {
            playPageFragment.setLiveEntry(pvpEntry);
        }
    }

    public void removeFragment() {
        removeFragment(vodFragment);
    }

    /**
     * A null fragment, such as settings never shown, is skipped.
     */
    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            try {
                ft.commit();
            } catch (Exception e) {
                ft.commitAllowingStateLoss();
            }
        }
    }

    @UiThread
    public void showVodFragment(ArrayList<?> content, BambooVodFragment.ViewType type, boolean addToBackStack) {
        toggleSpinner(false);
        vodFragment = BambooVodFragment_.newInstance(content, type, uiUtils.currentNavItem);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.vod_fragment, vodFragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }

        try {
            ft.commit();
        } catch (java.lang.Exception e) {
            try {
                ft.commitAllowingStateLoss();
            } catch (java.lang.Exception e2) {
                // No-op
            }
        }
        vod_fragment.requestFocus();
        vodFragment.onScrollListener = this;
    }

    @Override
    public void onScroll(int scrollPercentage) {
        swipe_refresh_layout.setEnabled(scrollPercentage == 0 && selectedCategoryIndex >= 0);
    }

    public void showEntriesByCategory(ArrayList<PvpCategory> categories, boolean addToBackStack) {
        showVodFragment(categories, BambooVodFragment.ViewType.CATEGORY, addToBackStack);
    }

    public void showChannels(ArrayList<PvpChannel> channels, boolean addToBackStack) {
        showVodFragment(channels, BambooVodFragment.ViewType.CHANNEL, addToBackStack);
    }

    public void showGallery(ArrayList<PvpEntry> entries, boolean addToBackStack) {
        showVodFragment(entries, BambooVodFragment.ViewType.GALLERY, addToBackStack);
    }

    public void showLiveGallery(ArrayList<PvpLiveEntry> entries, boolean addToBackStack) {
        showVodFragment(entries, BambooVodFragment.ViewType.LIVE, addToBackStack);
    }

    public void showSearch(ArrayList<PvpEntry> entries, boolean addToBackStack) {
        // Search fragments always replace the content the same way other lists do. Results later
        // flow into this fragment's adapter through the request callbacks, not through a new
        // fragment.
        showVodFragment(entries, BambooVodFragment.ViewType.SEARCH, addToBackStack);
        isShowingSearch = true;
        focusSearchView();
    }

    @UiThread(delay = 200)
    void focusSearchView() {
        searchView.requestFocus();
    }

    public void hideSearch() {
        // Acts only while search is showing. It clears the query and stored text, pops the
        // fragment that showSearch put on the back stack, drops focus, and on TV hides the toolbar
        // again.
        if (isShowingSearch) {
            isShowingSearch = false;

            if (searchView.getQuery().length() > 0) {
                searchView.setQuery("", false);
                searchFieldText = "";
            }

            getSupportFragmentManager().popBackStackImmediate();
            searchView.clearFocus();

            if (helper.isTvScreen()) {
                main_toolbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideAndCloseSearch() {
        if (searchView != null) {
            hideSearch();
            // Also collapses the search view to its icon, which showSearch's click listener relies
            // on to reopen search later.
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            }
        }
    }

    private void initPlayFragment() {
        // TV only: puts the play page into its panel; updateSelectedEntry and its siblings then
        // forward selections to it.
        playPageFragment = BambooPlayPageFragment_.newInstance();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.play_page_fragment, playPageFragment);
        try {
            ft.commit();
        } catch (Exception e) {
            ft.commitAllowingStateLoss();
        }

        GradientDrawable gradientTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                ContextCompat.getColor(this, R.color.transparent),
                Color.parseColor(helper.getBackgroundColorHexString())
        });
        GradientDrawable gradientBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                Color.parseColor(helper.getBackgroundColorHexString()),
                ContextCompat.getColor(this, R.color.transparent)
        });
    }

    @UiThread
    void showPlayFragment(boolean show) {
        // Acts only on TV with the panel present. Show makes the panel visible and returns the
        // list to its original height; hide removes the panel and lets the list fill the screen.
        if (play_page_fragment != null && helper.isTvScreen()) {
            ViewGroup.LayoutParams params = vod_fragment.getLayoutParams();
            play_page_fragment.setVisibility(show ? View.VISIBLE : View.GONE);
            params.height = show ? originalVodFragmentHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            vod_fragment.setLayoutParams(params);
        }
    }

    @UiThread
    public void toggleSpinner(boolean visible) {
        if (visible)
            main_activity_progress_view.setVisibility(View.VISIBLE);
        else
            main_activity_progress_view.setVisibility(View.INVISIBLE);
    }

    @UiThread
    void toggleRefreshControl(boolean refreshing) {
        swipe_refresh_layout.setRefreshing(refreshing);
    }

    // PvpChannelModelCallback
    @Override
    public void channelRequestSuccess(PvpChannel channel) {

    }

    @Override
    public void channelScheduleRequestSuccess(PvpChannel schedule) {

    }

    @Override
    public void channelRequestFail() {
        // Only the pull-to-refresh indicator is stopped on failure.
        toggleRefreshControl(false);
    }

    @Override
    public void channelRequestSuccess(ArrayList<PvpChannel> channels) {
        toggleRefreshControl(false);
        showChannels(channels, false);
    }

    // PvpEntryModelCallback
    @Override
    public void entryRequestSuccess(List<PvpEntry> entries) {
        toggleRefreshControl(false);
        // When the nav item's "liveFirst" is true, entries are sorted with a media-type
        // comparator. Example: a VIDEO entry against a LIVE_STREAM_FLASH entry returns 1, so the
        // video goes after it; two VIDEO entries return 0 and keep their order, since
        // Collections.sort is stable. Without the flag, server order is kept.
        if (uiUtils.currentNavItem != null && uiUtils.currentNavItem.get("liveFirst") != null && (boolean)uiUtils.currentNavItem.get("liveFirst")) {
            Collections.sort(entries, new Comparator<PvpEntry>() {
                @Override
                public int compare(PvpEntry o1, PvpEntry o2) {
                    int result = 0;
                    if (o1.mediaType == KalturaMediaType.VIDEO.hashCode) {
                        if (o2.mediaType != KalturaMediaType.VIDEO.hashCode)
                            result = 1;
                    } else if (o2.mediaType != KalturaMediaType.LIVE_STREAM_FLASH.hashCode) {
                        result = -1;
                    }
                    return result;
                }
            });
        }

        // During search the results go into the existing search fragment's adapter; otherwise a
        // new gallery fragment replaces the content.
        if (isShowingSearch) {
            System.out.println("search got " + entries.size() + " results");
            toggleSpinner(false);
            vodFragment.updateAdapterContent(new ArrayList<>(entries), true);
        } else {
            showGallery(new ArrayList<>(entries), false);
        }
    }

    @Override
    public void entryRequestSuccessWithMeta(List<PvpEntry> entries, PvpMeta meta) {

    }

    @Override
    public void entryRequestSuccess(PvpEntry entry) {

    }

    @Override
    public void entryRequestFail() {
        toggleRefreshControl(false);
    }

    // PvpLiveEntryModelCallback
    @Override
    public void liveEntryRequestSuccess(List<PvpLiveEntry> entries) {
        toggleRefreshControl(false);
        // Live results follow the same split as entries: the search fragment's adapter while
        // searching, otherwise a new LIVE gallery.
        if (isShowingSearch) {
            System.out.println("got " + entries.size() + " entries");
            toggleSpinner(false);
            vodFragment.updateAdapterContent(new ArrayList<>(entries), true);
        } else {
            showLiveGallery(new ArrayList<>(entries), false);
        }
    }

    @Override
    public void liveEntryCreateRequestSuccess(PvpLiveEntry entry) {

    }

    @Override
    public void liveEntryRequestSuccess(PvpLiveEntry entry) {

    }

    @Override
    public void liveEntryRequestFail() {
        System.out.println("boo");
        toggleRefreshControl(false);
    }

    @Override
    public void liveEntryIsLiveRequestSuccess(List<PvpResult> results) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // The menu key opens or closes the drawer and is consumed; all other keys go through
        // normal dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                if (main_activity_drawer_layout.isDrawerOpen(GravityCompat.START)) {
                    main_activity_drawer_layout.closeDrawers();
                } else {
                    main_activity_drawer_layout.openDrawer(GravityCompat.START);
                }

                handled = true;
                break;

            default:
                handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @UiThread(delay = 200)
    void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    void toastMessage(final Context context, final String text, final int duration) {
        // Posts the toast to the context's main looper, so it can be called from a background
        // thread.
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        mainHandler.post(myRunnable);
    }
}
