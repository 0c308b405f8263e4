/*
 * Wires the settings fragment's lifecycle. onCreate fills the token, user, localization, helper,
 * UI-utility and list-adapter fields while this fragment's notifier is current, and onCreateView
 * keeps the root view in contentView_. onViewCreated then fires the notifier, so onViewChanged
 * binds the progress bar, sticky-header list, main frame, powered-by views and empty view before
 * calling afterViews. reloadSettings, getPurchaseItems and the two progress methods are forwarded
 * to the superclass through a main-looper handler.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class BambooSettingsFragment_ extends BambooSettingsFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups in those
        // windows return null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; fragment_bamboo_settings is inflated only when
        // it returns null. false leaves the view unattached, because the fragment manager adds the
        // returned view to container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and bound views lets the old view tree be released while the fragment
        // instance lives on. findViewById returns null until the next onCreateView.
        contentView_ = null;
        settings_progress_view = null;
        fragment_settings_listview = null;
        fragment_settings_main_view = null;
        fragment_settings_poweredby_title = null;
        fragment_settings_poweredby = null;
        empty_view = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is non-null here, since onCreate only runs on a fragment already attached
        // to its activity.
        tokenModel = PvpTokenModel_.getInstance_(getActivity());
        userModel = PvpUserModel_.getInstance_(getActivity());
        localizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
        pvpHelper = PvpHelper_.getInstance_(getActivity());
        uiUtils = BambooUiUtils_.getInstance_(getActivity());
        settingsListAdapter = BambooSettingsListAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view exists and contentView_ is set, so the lookups in onViewChanged
        // search the new tree.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        settings_progress_view = (ProgressBar) hasViews.findViewById(R.id.settings_progress_view);
        fragment_settings_listview = (StickyListHeadersListView) hasViews.findViewById(R.id.fragment_settings_listview);
        fragment_settings_main_view = (FrameLayout) hasViews.findViewById(R.id.fragment_settings_main_view);
        fragment_settings_poweredby_title = (TextView) hasViews.findViewById(R.id.fragment_settings_poweredby_title);
        fragment_settings_poweredby = (RelativeLayout) hasViews.findViewById(R.id.fragment_settings_poweredby);
        empty_view = (TextView) hasViews.findViewById(R.id.empty_view);
        // Runs after all six view fields are bound, so afterViews can use each of them.
        afterViews();
    }

    @Override
    void reloadSettings() {
        // Posting to the main looper lets background callers trigger a reload; the reload runs
        // after this method returns. The three methods below are forwarded the same way.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooSettingsFragment_.super.reloadSettings();
            }
        });
    }

    @Override
    void getPurchaseItems() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooSettingsFragment_.super.getPurchaseItems();
            }
        });
    }

    @Override
    void showProgress() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooSettingsFragment_.super.showProgress();
            }
        });
    }

    @Override
    void hideProgress() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooSettingsFragment_.super.hideProgress();
            }
        });
    }

}
