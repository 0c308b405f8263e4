/*
 * Subclass of BambooLoginActivity that supplies its preferences and beans, binds the login
 * screen's views and runs the progress and layout updates on the main looper. onCreate registers
 * with the activity's own notifier, and setContentView triggers onViewChanged, which fills the
 * fields, attaches the one click listener and calls afterViews.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans and preferences before the activity is created, then sets the layout, binds
 * the views, wires the forgot-password click and runs afterViews.
 */
public final class BambooLoginActivity_
        extends BambooLoginActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Notified by each setContentView; onViewChanged is its only registered listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Posts work to the UI thread from any thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only while init_ and super.onCreate run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The preferences and beans are set before the parent's onCreate uses them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers binding and afterViews through onViewChangedNotifier_, even
        // after the previous notifier is back.
        setContentView(R.layout.activity_bamboo_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The preferences are built directly for this activity rather than through getInstance_
        // like the beans.
        sharedPreferences = new SharedPreferences_(this);
        pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(this);
        helper = PvpHelper_.getInstance_(this);
        pvpUserModel = PvpUserModel_.getInstance_(this);
        pvpTokenModel = PvpTokenModel_.getInstance_(this);
        uiUtils = BambooUiUtils_.getInstance_(this);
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
        // Each layout change rebinds the fields and runs afterViews again.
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
        // A field becomes null when its id is missing from the layout.
        email_edit_text = ((EditText) hasViews.findViewById(R.id.email_edit_text));
        password_edit_text = ((EditText) hasViews.findViewById(R.id.password_edit_text));
        login_button = ((Button) hasViews.findViewById(R.id.login_button));
        sign_up_button = ((Button) hasViews.findViewById(R.id.sign_up_button));
        forgot_password_button = ((Button) hasViews.findViewById(R.id.forgot_password_button));
        login_progress_bar = ((ProgressBar) hasViews.findViewById(R.id.login_progress_bar));
        ll_buttons = ((LinearLayout) hasViews.findViewById(R.id.ll_buttons));
        activity_login = ((RelativeLayout) hasViews.findViewById(R.id.activity_login));
        appLogo = ((ImageView) hasViews.findViewById(R.id.app_logo));
        infoHelp = ((TextView) hasViews.findViewById(R.id.info_help));
        {
            // forgot_password_button is the only view given a listener here; the login and sign-up
            // buttons get none in this method.
            View view = hasViews.findViewById(R.id.forgot_password_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click goes to the parent's method of the same name.
                        BambooLoginActivity_.this.forgot_password_button();
                    }
                });
            }
        }
        // Runs after every field is bound, so afterViews can use them.
        afterViews();
    }

    @Override
    void updatePercentLayout(final View v) {
        // v is captured, and the layout update runs on a later pass of the main loop.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooLoginActivity_.super.updatePercentLayout(v);
            }
        });
    }

    @Override
    void showProgress() {
        // showProgress and hideProgress go through one handler, so they run in the order they were
        // called.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooLoginActivity_.super.showProgress();
            }
        });
    }

    @Override
    void hideProgress() {
        // A hideProgress called right after showProgress therefore leaves the progress hidden.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooLoginActivity_.super.hideProgress();
            }
        });
    }

}
