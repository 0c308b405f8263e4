/*
 * Collects a new account's name, email and password, checks them locally, and then registers the
 * user, converts a device-bound account, or hands off to a paid subscription screen. afterViews
 * themes every view from PvpHelper colors and decides whether to show the form or a panel that
 * sends the user to an external registration URL. submit_button validates the input and starts the
 * server call. Results come back through the PvpUserModelCallback and PvpTokenModelCallback
 * methods, which hide the spinner and show a toast. On success they also return the email and
 * password to the login screen via setResult and finish.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpTokenModelCallback;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserModelCallback;
import com.evdevia.pvpclient.objects.PvpUser;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_bamboo_registration")
public class BambooRegistrationActivity extends AppCompatActivity implements PvpUserModelCallback, PvpTokenModelCallback {
    /**
     * Empty until afterViews reads it from config; registration_url_go_button opens whatever value
     * it holds at that point.
     */
    String registrationUrl = "";
    /**
     * Password and confirmation count as two inputs, so a valid password pair subtracts 2 in
     * submit_button.
     */
    final int NUM_OF_INPUTS = 5;
    /**
     * Result codes returned by passwordValidation; submit_button maps the three failure codes to
     * toasts.
     */
    final int PASSWORD_VALID = 1;
    final int PASSWORD_NOT_MATCH = 2;
    final int PASSWORD_TOO_SHORT = 3;
    final int PASSWORD_WITH_SPACES = 4;
    @ViewById EditText first_name;
    @ViewById EditText last_name;
    @ViewById EditText email_edit_text;
    @ViewById EditText password;
    @ViewById EditText confirm_password;
    @ViewById Button submit_button;
    @ViewById Button cancel_button;
    @ViewById TextView registration_url_message;
    @ViewById ProgressBar registration_progress_bar;
    @Bean PvpUserModel pvpUserModel;
    @Bean PvpTokenModel pvpTokenModel;
    @Bean PvpHelper helper;
    @Bean BambooUiUtils uiUtils;
    @ViewById ImageView app_logo, registration_app_logo;
    @ViewById RelativeLayout registration_form_view, activity_registration_view, registration_url_view;

    @AfterViews
    void afterViews(){
        Log.d("Debug","entered registration activity");
        String editTextBgColor;
        // When the primary highlight equals the background, input fields would blend into it, so
        // the secondary highlight becomes their fill instead.
        if(helper.getPrimaryHighlightColorHexString().equals(helper.getBackgroundColorHexString())){
            editTextBgColor = helper.getSecondaryHighlightColorHexString();
        } else{
            editTextBgColor = helper.getPrimaryHighlightColorHexString();
        }
        String backgroundColor = helper.getBackgroundColorHexString();

        activity_registration_view.setBackgroundColor(Color.parseColor(backgroundColor));
        registration_form_view.setBackgroundColor(Color.parseColor(backgroundColor));
        registration_url_view.setBackgroundColor(Color.parseColor(backgroundColor));

        cancel_button.setTextColor(Color.parseColor(helper.getPrimaryHighlightColorHexString()));
        submit_button.setTextColor(Color.parseColor(helper.getSecondaryHighlightColorHexString()));
        submit_button.setTextColor(Color.parseColor(helper.getSecondaryHighlightColorHexString()));
        // Prefills the email passed in the starting intent under "email"; a missing extra leaves
        // the field empty.
        email_edit_text.setText(getIntent().getStringExtra("email"));
        first_name.setBackground(uiUtils.getSelectableItemDrawable(editTextBgColor,helper.getPrimaryColorHexString()));
        last_name.setBackground(uiUtils.getSelectableItemDrawable(editTextBgColor,helper.getPrimaryColorHexString()));
        email_edit_text.setBackground(uiUtils.getSelectableItemDrawable(editTextBgColor,helper.getPrimaryColorHexString()));
        password.setBackground(uiUtils.getSelectableItemDrawable(editTextBgColor,helper.getPrimaryColorHexString()));
        confirm_password.setBackground(uiUtils.getSelectableItemDrawable(editTextBgColor,helper.getPrimaryColorHexString()));
        submit_button.setBackground(uiUtils.getSelectableItemDrawable(helper.getPrimaryColorHexString(),helper.getPrimaryHighlightColorHexString()));
        cancel_button.setBackground(uiUtils.getSelectableItemDrawable(helper.getSecondaryColorHexString(),helper.getSecondaryHighlightColorHexString()));

        // Tints the indeterminate spinner with the primary color using MULTIPLY blending.
        registration_progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(helper.getPrimaryColorHexString()), PorterDuff.Mode.MULTIPLY);

        //searching for an url
        try{
            // Any failure in this block, such as a missing "registrationUrl" entry in the mobile
            // config, lands in the catch and shows the normal form.
            registrationUrl = helper.getConfig().mobile.get("registrationUrl").toString();
            if (!registrationUrl.startsWith("http://") && !registrationUrl.startsWith("https://"))
                registrationUrl = "http://" + registrationUrl;
            // The URL panel appears only when the current store has no subscription plans. Amazon
            // devices check the "Amazon" plan list and others check the default list. Otherwise
            // the deliberate throw below falls through to the form.
            if(registrationUrl !=null && (!helper.isAmazonDevice() && helper.getSubscriptionPlans().size() == 0
                    || (helper.isAmazonDevice() && helper.getSubscriptionPlans("Amazon").size() == 0))) {
                registration_url_view.setVisibility(View.VISIBLE);
                registration_form_view.setVisibility(View.GONE);
                registration_url_message.setTextColor(getResources().getColor(R.color.white));

                // Replaces each occurrence of the literal token "registrationUrl" in the layout's
                // message text with the resolved address.
                String message = registration_url_message.getText().toString().replaceAll("registrationUrl", registrationUrl);
                registration_url_message.setText(message);
            } else{
                throw(new Exception());
            }
        } catch(Exception e){
            registration_form_view.setVisibility(View.VISIBLE);
            registration_url_view.setVisibility(View.GONE);
        }
    }

    /**
     * Each check below decrements validationCount, and every invalid field gets a red border, so
     * all errors show at once. Example: a valid email and names with mismatched passwords leave 5
     * - 3 = 2, so nothing is sent.
     */
    @Click
    void submit_button(){
        // Resets all five fields to white first, so borders from an earlier attempt do not linger
        // on fields that are now valid.
        clearBorders();
        int validationCount = NUM_OF_INPUTS;

        String emailAddress = email_edit_text.getText().toString();
        if(isEmailValid(emailAddress)){
            validationCount--;
        }else{
            //error color for invalid email
            toastMessage(this, "Email address not valid", Toast.LENGTH_SHORT);
            email_edit_text.setBackgroundResource(R.drawable.red_border);
        }
        String firstName = first_name.getText().toString();
        if(!isEmpty(first_name)){
            validationCount--;
        }else{
            first_name.setBackgroundResource(R.drawable.red_border);
        }

        String lastName = last_name.getText().toString();
        if(!isEmpty(last_name)){
            validationCount--;
        }else{
            last_name.setBackgroundResource(R.drawable.red_border);
        }
        String passwordText = password.getText().toString();
        String passwordVerifyText = confirm_password.getText().toString();
        int validation = passwordValidation(passwordText, passwordVerifyText);
        if (validation == PASSWORD_VALID){
            validationCount -= 2;
        }else{
            password.setBackgroundResource(R.drawable.red_border);
            confirm_password.setBackgroundResource(R.drawable.red_border);
        }
        // Only one password message shows per attempt, following the precedence in
        // passwordValidation.
        switch (validation) {
            case PASSWORD_NOT_MATCH: toastMessage(this, "Passwords don't match", Toast.LENGTH_SHORT); break;
            case PASSWORD_TOO_SHORT: toastMessage(this, "Password must contain at least 6 characters", Toast.LENGTH_SHORT); break;
            case PASSWORD_WITH_SPACES: toastMessage(this, "Password mustn't contain spaces", Toast.LENGTH_SHORT); break;
        }

        if (validationCount == 0) {
            //all inputs are valid
            pvpUser = PvpUser.build(emailAddress, firstName, lastName, passwordText);


            // Paid sign-up defers account creation to BambooPaidSubscriptionActivity_ and passes
            // it the built user; request code 1 is matched in onActivityResult.
            if ((boolean)helper.getConfig().mobile.get("paidSubscriptionRequired")) {
                Intent intent = new Intent(this, BambooPaidSubscriptionActivity_.class);
                intent.putExtra("user",pvpUser);
                startActivityForResult(intent, 1);
            } else {
                    showProgress();
                    // If the current user's id equals this device's ANDROID_ID, the session
                    // belongs to a device-based account. That account is converted to a full one
                    // instead of registering a new user.
                    String udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (helper.getCurrentUser() != null && helper.getCurrentUser().id.equals(udid)) {
                        pvpTokenModel.convertUserByUDIDToPVPUser(pvpUser, this);
                    } else {
                        pvpUserModel.registerUser(pvpUser, this);
                    }
            }
        }
    }

    /**
     * Replaces the themed drawables set in afterViews with plain white.
     */
    private void clearBorders(){
        email_edit_text.setBackgroundColor(Color.WHITE);
        first_name.setBackgroundColor(Color.WHITE);
        last_name.setBackgroundColor(Color.WHITE);
        password.setBackgroundColor(Color.WHITE);
        confirm_password.setBackgroundColor(Color.WHITE);
    }

    /**
     * Treats whitespace-only input as empty.
     */
    private boolean isEmpty(EditText editText) {
        return editText == null
                || editText.getText().toString().trim().length() == 0;
    }
    /**
     * Checks run in a fixed order and the first failure wins: mismatch, then length under 6, then
     * surrounding whitespace. The trim comparison only catches leading or trailing whitespace: "
     * abcdef" (7 chars, 6 after trim) gives PASSWORD_WITH_SPACES, while "abc def" passes.
     */
    private int passwordValidation(String password, String passwordVerify) {
        int result = PASSWORD_VALID;
        if(password.length()!=passwordVerify.length() || !password.equals(passwordVerify)){
            result = PASSWORD_NOT_MATCH;
        } else if(password.length()<6){
            result = PASSWORD_TOO_SHORT;
        } else if(password.trim().length()!=password.length()){
            result = PASSWORD_WITH_SPACES;
        }
        return result;
    }
    /**
     * Blank input is rejected before the regex runs.
     */
    private boolean isEmailValid(String email) {
        return email.trim().length() > 0 &&
                Patterns.EMAIL_ADDRESS.matcher(email)
                        .matches();
    }
    @Click
    void cancel_button(){
        // Tells BambooLoginActivity the user backed out; no data is returned.
        setResult(BambooLoginActivity.ACTIVITY_RESULT_CODE_REGISTER_CANCEL);
        finish();
    }

    /**
     * The URL panel's cancel behaves exactly like the form's cancel.
     */
    @Click
    void registration_url_cancel_button() { cancel_button(); }

    @Click
    void registration_url_go_button(){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(registrationUrl));
        startActivity(browserIntent);
    }

    /**
     * Posts the toast to the main looper, so it can be called from model callbacks that may run
     * off the UI thread.
     */
    void toastMessage(Context context, String text, int duration){
        Handler mainHandler = new Handler(getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Set by submit_button just before it is passed to the subscription screen or the server call.
     */
    PvpUser pvpUser;

    @Override
    public void userRequestSuccess(PvpUser pvpUser) {
        Intent it = new Intent();
        hideProgress();
        toastMessage(this,"Registration Completed Successfully",Toast.LENGTH_LONG);
        it.putExtra("email", email_edit_text.getText().toString());
        it.putExtra("password", password.getText().toString());
        setResult(BambooLoginActivity.ACTIVITY_RESULT_CODE_REGISTER_SUCCESS, it);

        Answers.getInstance().logSignUp(new SignUpEvent()
                .putSuccess(true));
        finish();
    }

    @Override
    public void userRequestSuccess(List<PvpUser> pvpUsers) {

    }

    @Override
    public void userRequestFail() {
        hideProgress();
        toastMessage(this,"Registration Failed",Toast.LENGTH_LONG);

        Answers.getInstance().logSignUp(new SignUpEvent()
                .putSuccess(false));
    }

    @Override
    public void tokenRequestSuccess() {
        userRequestSuccess(helper.getCurrentUser());
    }

    @Override
    public void tokenRequestFail() {
        userRequestFail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the paid subscription screen. A result code of 1 finishes this screen
        // with the same success data as userRequestSuccess; any other result leaves the form open.
        switch(requestCode) {
            case (1) :
                if (resultCode == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("email", email_edit_text.getText().toString());
                    intent.putExtra("password", password.getText().toString());
                    setResult(BambooLoginActivity.ACTIVITY_RESULT_CODE_REGISTER_SUCCESS, intent);

                    Answers.getInstance().logSignUp(new SignUpEvent()
                            .putSuccess(true));
                    finish();
                }
                break;
        }
    }

    @UiThread
    void showProgress() {
        registration_progress_bar.setVisibility(View.VISIBLE);
    }

    @UiThread
    void hideProgress() {
        registration_progress_bar.setVisibility(View.GONE);
    }
    /**
     * Reads visibility directly, so it reflects the last showProgress or hideProgress that has
     * actually run on the UI thread.
     */
    boolean isProgressShowing() {
        return (registration_progress_bar.getVisibility() == View.VISIBLE);
    }
}
