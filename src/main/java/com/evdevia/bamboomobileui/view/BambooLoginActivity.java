/*
 * Login screen that themes itself from helper's configured colours and logs the user in.
 * afterViews shows or hides the forgot-password and sign-up controls, and if credentials were
 * saved earlier it fills the fields and logs in at once. login checks the input locally, then asks
 * pvpTokenModel for a token. On success, tokenRequestSuccess asks pvpUserModel for the current
 * user, and userRequestSuccess saves the credentials and either returns a result to the caller or
 * starts BambooGalleryActivity_. A token or user failure clears the saved credentials, and a
 * successful registration activity feeds its email and password back into login.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpTokenModelCallback;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserModelCallback;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "activity_bamboo_login")
public class BambooLoginActivity extends AppCompatActivity implements PvpTokenModelCallback, PvpUserModelCallback {
    PvpLogin pvpLogin;
    private BambooPopupFragment popupFragment;
    @ViewById
    EditText email_edit_text, password_edit_text;
    @Pref SharedPreferences_ sharedPreferences;
    @ViewById
    Button login_button, sign_up_button, forgot_password_button;
    @ViewById
    ProgressBar login_progress_bar;
    @ViewById
    LinearLayout ll_buttons;
    @ViewById
    RelativeLayout activity_login;
    @ViewById(resName = "app_logo")
    ImageView appLogo;
    @ViewById(resName = "info_help")
    TextView infoHelp;
    @Bean
    PvpLocalizationHelper pvpLocalizationHelper;
    @Bean PvpHelper helper;
    @Bean PvpUserModel pvpUserModel;
    @Bean PvpTokenModel pvpTokenModel;
    @Bean BambooUiUtils uiUtils;
    public static final int ACTIVITY_REQUEST_CODE_REGISTER = 1, ACTIVITY_REQUEST_CODE_MODAL = 2;
    public static final int ACTIVITY_RESULT_CODE_REGISTER_SUCCESS = 1, ACTIVITY_RESULT_CODE_REGISTER_CANCEL = 2;
    public static final String ACIVITY_INTENT_ACTION_LOGIN_MODAL = "loginModal";
    /**
     * Set from the launching intent in afterViews and may become null there; userRequestSuccess
     * compares it with ACIVITY_INTENT_ACTION_LOGIN_MODAL to choose how to finish.
     */
    String action = "";

    @AfterViews
    void afterViews() {
        Log.d("Debug", "entered login activity");
        action = getIntent().getAction();

        activity_login.setBackgroundColor(Color.parseColor(helper.getBackgroundColorHexString()));
        String editTextBgColor;
        // When the primary highlight equals the background, fields filled with it would not stand
        // out, so the secondary highlight is used; the same colour also tints the forgot-password
        // text.
        if (helper.getPrimaryHighlightColorHexString().equals(helper.getBackgroundColorHexString()))
            editTextBgColor = helper.getSecondaryHighlightColorHexString();
        else
            editTextBgColor = helper.getPrimaryHighlightColorHexString();
        login_button.setBackground(uiUtils.getSelectableItemDrawable(helper.getPrimaryColorHexString(), helper.getPrimaryHighlightColorHexString()));
        sign_up_button.setBackground(uiUtils.getSelectableItemDrawable(helper.getSecondaryColorHexString(), helper.getSecondaryHighlightColorHexString()));
        email_edit_text.setBackground(uiUtils.getSelectableItemDrawable(editTextBgColor, helper.getPrimaryColorHexString()));
        password_edit_text.setBackground(uiUtils.getSelectableItemDrawable(editTextBgColor, helper.getPrimaryColorHexString()));
        // #00000000 is ARGB with zero alpha, so this value is fully transparent.
        forgot_password_button.setBackground(uiUtils.getSelectableItemDrawable("#00000000", helper.getPrimaryColorHexString()));
        forgot_password_button.setTextColor(Color.parseColor(editTextBgColor));
        // MULTIPLY tints the spinner's existing drawable with the primary colour.
        login_progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPrimaryColorHexString()), PorterDuff.Mode.MULTIPLY );

        if (helper.isForgotPasswordEnabled()) {
            forgot_password_button.setVisibility(View.VISIBLE);
            forgot_password_button.setEnabled(true);
        } else {
            forgot_password_button.setVisibility(View.INVISIBLE);
            forgot_password_button.setEnabled(false);
        }

        // Requires a loginInfoText entry in the config's mobile map, because toString is called on
        // the looked-up value directly.
        String info = helper.getConfig().mobile.get("loginInfoText").toString();
        infoHelp.setText(info);

        // The sign-up button is only ever made visible here, so when registration is disabled it
        // keeps the layout's default visibility.
        if (enableRegister()) {
            sign_up_button.setVisibility(View.VISIBLE);
        }

        // width: 80% of the screen
        updatePercentLayout(infoHelp);
        updatePercentLayout(email_edit_text);
        updatePercentLayout(password_edit_text);
        updatePercentLayout(ll_buttons);

        // check if user is already logged in
        String userId = sharedPreferences.loggedInUserId().get();
        String userPass = sharedPreferences.loggedInUserPass().get();
        // Both values must be non-empty; tokenRequestFail stores empty strings, so a failed login
        // is not retried on the next launch.
        if (userId != null && userPass != null && userId.length() > 0 && userPass.length() > 0) {
            email_edit_text.setText(userId);
            password_edit_text.setText(userPass);
            login(login_button);
        }
    }

    //// Utils

    @UiThread
    void updatePercentLayout(View v) {
        // Widens views only under the same condition that shows sign_up_button. The cast requires
        // each view's parent to be a PercentRelativeLayout.
        if (enableRegister()) {
            PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) v.getLayoutParams();
            PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo = layoutParams.getPercentLayoutInfo();
            percentLayoutInfo.widthPercent = 0.80f;
            v.requestLayout();
        }
    }

    //// Login / Token / User Model

    public void login(View v) {
        String email = email_edit_text.getText().toString();
        String password = password_edit_text.getText().toString();

        // Both local rejections show the same message as a failed server login.
        if (!isEmailValid(email)) {
            toastMessage(this, "Incorrect Username/Password.\nPlease try again.", Toast.LENGTH_LONG);
        } else if (password.length() < 6 || password.length() != password.trim().length()) {
            toastMessage(this, "Incorrect Username/Password.\nPlease try again.", Toast.LENGTH_LONG);
        } else {
            pvpLogin = new PvpLogin(email, password);
            // The spinner stays visible until a callback hides it, and onBackPressed uses that
            // visibility to tell that a request is pending.
            showProgress();
            pvpTokenModel.getToken(pvpLogin, this);
        }
    }

    /**
     * Builds the nav item map that BambooPopupFragment reads (type, displayMode, value, label) to
     * show the forgot-password URL as a modal web view.
     */
    @Click
    void forgot_password_button() {
        System.out.println("Showing forgot password modal");
        HashMap<String, String> forgotPasswordItem = new HashMap<>();
        forgotPasswordItem.put("type", "webview");
        forgotPasswordItem.put("displayMode", "modal");
        forgotPasswordItem.put("value", helper.forgotPasswordUrl());
        forgotPasswordItem.put("label", getResources().getString(R.string.forgot_password));
        popupFragment = new BambooPopupFragment_();
        popupFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoPaddingDialog);
        popupFragment.navItem = forgotPasswordItem;
        popupFragment.show(getSupportFragmentManager(), "BambooPopupFragment");
    }

    private boolean isEmailValid(String email) {
        // The trim check rejects whitespace-only input, and matches() requires the whole string to
        // fit the address pattern.
        return email.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //// Token Model Callback

    @Override
    public void tokenRequestSuccess() {
        // Second step of login: a token alone is not enough, and the user fetch decides success.
        pvpUserModel.getCurrentUser(this);
    }

    @Override
    public void tokenRequestFail() {
        hideProgress();
        // Clearing the saved pair stops afterViews from auto-logging in with credentials that just
        // failed.
        sharedPreferences.loggedInUserId().put("");
        sharedPreferences.loggedInUserPass().put("");
        toastMessage(this, "Incorrect Username/Password.\nPlease try again.", Toast.LENGTH_LONG);
        Answers.getInstance().logLogin(new LoginEvent().putSuccess(false));
    }

    //// User Model Callback

    @Override
    public void userRequestSuccess(PvpUser user) {
        // Guarded because the auto-login path and the registration path can both end here.
        if (isProgressShowing()) hideProgress();
        // Saves the fields as typed, so the next launch can auto-login with them.
        sharedPreferences.loggedInUserId().put(email_edit_text.getText().toString());
        sharedPreferences.loggedInUserPass().put(password_edit_text.getText().toString());
        Answers.getInstance().logLogin(new LoginEvent().putSuccess(true));
        // Calling equals on the constant keeps a null action safe, and a null action takes the
        // gallery branch.
        if (ACIVITY_INTENT_ACTION_LOGIN_MODAL.equals(action)) {
            Intent intent = new Intent();
            setResult(ACTIVITY_RESULT_CODE_REGISTER_SUCCESS, intent);
            finish();
        } else {
            Intent intent = new Intent(this, BambooGalleryActivity_.class);
            startActivity(intent);
            // finishAffinity also closes activities below this one in the task, so Back from the
            // gallery does not return to login.
            finishAffinity();
        }
    }

    @Override
    public void userRequestSuccess(List<PvpUser> users) {

    }

    @Override
    public void userRequestFail() {
        // A failed user fetch is treated exactly like a failed token request.
        tokenRequestFail();
    }

    //// Registration

    public void register(View v) {
        Intent intent = new Intent(this, BambooRegistrationActivity_.class);
        // Prefills the registration form with whatever was typed as email.
        intent.putExtra("email", email_edit_text.getText().toString());
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_REGISTER);
    }

    /**
     * True on any non-TV screen. On a TV it is true only for an Amazon device whose config
     * requires a paid subscription: for example, a TV that is not Amazon gives false. The Boolean
     * cast unboxes, so the config must hold paidSubscriptionRequired.
     */
    private Boolean enableRegister() {
        Boolean result = false;
        if (!helper.isTvScreen())
            result = true;
        if (((Boolean) helper.getConfig().mobile.get("paidSubscriptionRequired")) && helper.isAmazonDevice()) {
            result = true;
        }
        return result;
    }

    void toastMessage(final Context context, final String text, final int duration) {
        // Posting to the main looper lets this be called from model callbacks on any thread.
        Handler mainHandler = new Handler(getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case (ACTIVITY_REQUEST_CODE_REGISTER) : {
                if (resultCode == ACTIVITY_RESULT_CODE_REGISTER_SUCCESS) {
                    // The registration activity returns the new credentials as extras, and login
                    // validates them again before requesting a token.
                    String email = data.getStringExtra("email");
                    String password = data.getStringExtra("password");
                    if (email != null && password != null) {
                        email_edit_text.setText(email);
                        password_edit_text.setText(password);
                        login(login_button);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back during a login only hides the spinner; nothing here cancels the pending request.
        if (isProgressShowing()) hideProgress();
        else super.onBackPressed();
    }

    //// UI - progess bar etc

    @UiThread
    void showProgress() {
        // Exceptions from the view are swallowed, so a failed show is silent.
        try {
            login_progress_bar.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    @UiThread
    void hideProgress() {
        try {
            login_progress_bar.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Reports false when reading the visibility throws.
     */
    boolean isProgressShowing() {
        boolean result = false;
        try {
            if (login_progress_bar.getVisibility() == View.VISIBLE) result = true;
        } catch (Exception e) {

        }
        return result;
    }

}
