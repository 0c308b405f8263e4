/*
 * Sets up the registration screen around its superclass. Before super.onCreate it makes its own
 * OnViewChangedNotifier the current one, registers on it and fills the user, token, helper and
 * UI-utility fields, then restores the previous notifier. Only after that does it set the layout,
 * and the notifier's callback does the view binding. showProgress and hideProgress go through a
 * main-looper handler, so any thread may call them, and the real work always happens later on the
 * UI thread.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans before the activity is created, then sets the layout, binds the views, wires
 * the four buttons and runs afterViews.
 */
public final class BambooRegistrationActivity_
        extends BambooRegistrationActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Each instance owns this notifier. Only listeners registered while it is the current
     * notifier, as init_ does, hear its notifyViewChanged calls.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whatever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier current and returns the old one, so the registration
        // inside init_ lands here. The old one is put back right after super.onCreate, so
        // registrations made later don't land on this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected fields are already set when the superclass's
        // onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged, so views are bound only once the
        // superclass has finished onCreate and the fields are filled.
        setContentView(R.layout.activity_bamboo_registration);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        pvpUserModel = PvpUserModel_.getInstance_(this);
        pvpTokenModel = PvpTokenModel_.getInstance_(this);
        helper = PvpHelper_.getInstance_(this);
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

    /**
     * Each overload notifies only after super has installed the content, so findViewById inside
     * onViewChanged finds the new views. Calling any overload again rebinds every field, sets the
     * click listeners again and reruns afterViews.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        // Each cast assumes the view with that id has the given type. An id missing from the
        // layout leaves the field null rather than failing here.
        first_name = ((EditText) hasViews.findViewById(R.id.first_name));
        last_name = ((EditText) hasViews.findViewById(R.id.last_name));
        email_edit_text = ((EditText) hasViews.findViewById(R.id.email_edit_text));
        password = ((EditText) hasViews.findViewById(R.id.password));
        confirm_password = ((EditText) hasViews.findViewById(R.id.confirm_password));
        submit_button = ((Button) hasViews.findViewById(R.id.submit_button));
        cancel_button = ((Button) hasViews.findViewById(R.id.cancel_button));
        registration_url_message = ((TextView) hasViews.findViewById(R.id.registration_url_message));
        registration_progress_bar = ((ProgressBar) hasViews.findViewById(R.id.registration_progress_bar));
        app_logo = ((ImageView) hasViews.findViewById(R.id.app_logo));
        registration_app_logo = ((ImageView) hasViews.findViewById(R.id.registration_app_logo));
        registration_form_view = ((RelativeLayout) hasViews.findViewById(R.id.registration_form_view));
        activity_registration_view = ((RelativeLayout) hasViews.findViewById(R.id.activity_registration_view));
        registration_url_view = ((RelativeLayout) hasViews.findViewById(R.id.registration_url_view));
        {
            // Looked up again rather than taken from the bound field. A listener is set only when
            // the view exists, so a layout without this button is tolerated.
            View view = hasViews.findViewById(R.id.submit_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BambooRegistrationActivity_.this.submit_button();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.cancel_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BambooRegistrationActivity_.this.cancel_button();
                    }
                });
            }
        }
        {
            // The two registration URL buttons have no fields; these listeners are their only link
            // to the activity.
            View view = hasViews.findViewById(R.id.registration_url_cancel_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BambooRegistrationActivity_.this.registration_url_cancel_button();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.registration_url_go_button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BambooRegistrationActivity_.this.registration_url_go_button();
                    }
                });
            }
        }
        // Runs after every field is bound and every listener set, so afterViews may use all of
        // them.
        afterViews();
    }

    @Override
    void showProgress() {
        // Posting defers the call even when already on the UI thread: it runs after the current
        // message finishes, so showProgress returns before the bar changes. hideProgress below
        // behaves the same.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooRegistrationActivity_.super.showProgress();
            }
        });
    }

    @Override
    void hideProgress() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooRegistrationActivity_.super.hideProgress();
            }
        });
    }

}
