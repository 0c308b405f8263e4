/*
 * Startup screen whose work is split between threads. showProgressBar, showErrorDialog and
 * showUpdateDialog are posted to the main looper. getConfig, getConfigDelayed and killApp run on
 * BackgroundExecutor worker threads, the last two after 3000 ms and 1000 ms. The notifier swap
 * around init_ and super.onCreate keeps this activity's registration on its own notifier.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpConfigModel_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans and preferences before the activity is created, then sets the layout; the
 * views are bound and afterViews runs as soon as the layout is set.
 */
public final class BambooSplashScreenActivity_
        extends BambooSplashScreenActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler for the three UI methods; runnables posted here run on the UI thread
     * whatever thread posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_bamboo_splash_screen);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Unlike the other fields, the preferences wrapper is constructed directly for this
        // activity rather than fetched through getInstance_.
        sharedPreferences = new SharedPreferences_(this);
        configModel = PvpConfigModel_.getInstance_(this);
        pvpTokenModel = PvpTokenModel_.getInstance_(this);
        pvpUserModel = PvpUserModel_.getInstance_(this);
        pvpHelper = PvpHelper_.getInstance_(this);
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
        // Notifying after super installs the layout lets onViewChanged find the views. Setting
        // content again rebinds the views and reruns afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        splash_screen_main_view = ((RelativeLayout) hasViews.findViewById(R.id.splash_screen_main_view));
        splash_screen_progress_view = ((ProgressBar) hasViews.findViewById(R.id.splash_screen_progress_view));
        afterViews();
    }

    @Override
    void showProgressBar(final int delayMillis) {
        // delayMillis is only passed through. The post itself is not delayed, so any waiting is up
        // to the superclass method.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooSplashScreenActivity_.super.showProgressBar(delayMillis);
            }
        });
    }

    @Override
    void showErrorDialog() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooSplashScreenActivity_.super.showErrorDialog();
            }
        });
    }

    @Override
    void showUpdateDialog() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooSplashScreenActivity_.super.showUpdateDialog();
            }
        });
    }

    @Override
    void getConfig() {
        // The second Task argument is a delay in milliseconds; at 0 the fetch starts as soon as a
        // worker is free, off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BambooSplashScreenActivity_.super.getConfig();
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler, so a failure
                    // surfaces as an uncaught error on the worker thread instead of being
                    // swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getConfigDelayed() {
        // Same path as getConfig, but the superclass method starts only after 3000 ms.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 3000, "") {
            @Override
            public void execute() {
                try {
                    BambooSplashScreenActivity_.super.getConfigDelayed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void killApp() {
        // The superclass killApp runs on a worker thread 1000 ms after this call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "") {
            @Override
            public void execute() {
                try {
                    BambooSplashScreenActivity_.super.killApp();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
