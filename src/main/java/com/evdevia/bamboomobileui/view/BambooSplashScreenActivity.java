/*
 * Runs startup as a chain of callbacks. After the views are ready, it schedules a spinner and a
 * config fetch, both 3 seconds later, and retries failed fetches until five have failed, then
 * shows an exit dialog. A fetched config leads either to loginUserByUDID or to restoring the
 * current user, and token results feed the same user success and failure handlers. A failed
 * restore tries stored credentials, then opens login if login is required, or else enters the
 * gallery. Before opening either screen, an available update is offered in a blocking dialog
 * instead.
 */
package com.evdevia.bamboomobileui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpConfigModel;
import com.evdevia.pvpclient.models.PvpConfigModelCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpTokenModelCallback;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserModelCallback;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpAppUpdateHelper;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;
import io.fabric.sdk.android.Fabric;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * BambooSplashScreenActivity
 * Launch screen of the application
 * Retrieves the server config, restores the current session
 * and launches the login UI when login is required, or the gallery otherwise.
 * Offers an app update when one is available.
 */

@EActivity(resName="activity_bamboo_splash_screen")
public class 	BambooSplashScreenActivity extends Activity implements
        PvpConfigModelCallback,
        PvpUserModelCallback,
        PvpTokenModelCallback {

    /**
     * Built once in afterViews; neither dialog can be cancelled, so its button, which ends the
     * app, is the only way out.
     */
    private AlertDialog.Builder errorDialog, updateDialog;
    /**
     * Counts failed config requests; at most five requests are made.
     */
    private int configRetryCount = 0;

    @Bean PvpConfigModel configModel;
    @Bean PvpTokenModel pvpTokenModel;
    @Bean PvpUserModel pvpUserModel;
    @Bean PvpHelper pvpHelper;

    @Pref
    SharedPreferences_ sharedPreferences;

    @ViewById
    RelativeLayout splash_screen_main_view;

    @ViewById
    ProgressBar splash_screen_progress_view;

    /**
     * Set just before an update can be offered; the update dialog's button opens this link.
     */
    String appStoreLink = null;

    Handler showProgressBarHandler = new Handler();

    /**
     * Posted with a delay so the spinner appears only when startup is slow.
     */
    Runnable showProgressBarRunnable = new Runnable(){
        public void run(){
            splash_screen_progress_view.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Starts a Branch session with the launch intent's data; a referring object received
        // without error is only logged.
        Branch branch = Branch.getInstance();
        branch.initSession(new Branch.BranchUniversalReferralInitListener() {
                         @Override
                         public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                             if (error == null) {
                                 if (branchUniversalObject != null) {
                                     Log.i("BranchTestBed", "referring Branch Universal Object: " + branchUniversalObject.toString());
                                 }
                             }
                         }
                     },getIntent().getData(),

                this
        );
    }

    @AfterViews
    void afterViews() {
        Fabric.with(this, new Crashlytics());

        errorDialog = new AlertDialog.Builder(this)
            .setTitle("Server Error")
            .setMessage("There was a problem reaching our servers, Please try again later.")
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    killApp();
                }
            });

        // On TV screens the button only closes the app; elsewhere it first opens appStoreLink, and
        // any failure to start that activity is printed before the app still closes.
        updateDialog = new AlertDialog.Builder(this)
            .setTitle("App Update Available")
            .setMessage("There is a newer version of the app available. Please update the app via the Play Store.")
            .setCancelable(false)
            .setPositiveButton((pvpHelper.isTvScreen()) ? "OK" : "Go To Play Store", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                    if (!pvpHelper.isTvScreen()) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreLink));
                        startActivity(browserIntent);
                    }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    } finally {
                        finish();
                        killApp();
                    }
                }
            });


        splash_screen_main_view.setBackgroundColor(ContextCompat.getColor(this, R.color.BambooSplashBackgroundColor));
        splash_screen_progress_view.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.BambooSplashProgressColor), PorterDuff.Mode.MULTIPLY);

        // Both wait 3000 ms, so the spinner shows up as the config fetch is scheduled to begin.
        showProgressBar(3000);
        getConfigDelayed();
    }

    // Background Methods
    @Background void getConfig() {
        // Config is processed by use of a callback
        configModel.getConfig(this);
    }

    /**
     * The delay comes from the annotation: this call returns at once and getConfig runs on a
     * background thread 3 seconds later.
     */
    @Background (delay=3000) void getConfigDelayed() {
        getConfig();
    }

    // Callbacks
    public void configRequestSuccess() {
        // The loginRequired entry must be a Boolean, since unboxing throws if it is absent. Only
        // when login is optional and no one is logged in is UDID login used; otherwise the current
        // user is fetched, and both paths report back through the callbacks below.
        if (!(Boolean)pvpHelper.getConfig().mobile.get("loginRequired") && !pvpTokenModel.isLoggedIn()) {
            pvpTokenModel.loginUserByUDID(this);
        } else {
            pvpUserModel.getCurrentUser(this);
        }

        System.out.println("Got config, restoring current session...");
    }
    
    public void configRequestFail() {
        // The count runs 1 to 5: failures 1 to 4 retry at once with no delay, and the fifth shows
        // the error dialog.
        configRetryCount = configRetryCount + 1;
        if (configRetryCount < 5) {
            System.out.println("Failed to retrieve server config, performing retry " + configRetryCount);
            getConfig();
        } else {
            System.out.println("Failed to retrieve server config, exiting...");
            showErrorDialog();
        }
    }

    // UI Methods
    @UiThread void showProgressBar(int delayMillis) {
        // Removing first keeps a single pending show, so a repeated call restarts the delay.
        showProgressBarHandler.removeCallbacks(showProgressBarRunnable);
        showProgressBarHandler.postDelayed(showProgressBarRunnable, delayMillis);
    }

    @UiThread void showErrorDialog() {
        try {
            // Any exception from showing the dialog is ignored.
            errorDialog.show();
        } catch (Exception exception) {

        }
    }

    /**
     * System.exit runs about a second after the call, after finish has already been requested.
     */
    @Background (delay=1000) void killApp() {
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        finish();
        killApp();
    }

    // Token handling

    @Override
    public void tokenRequestSuccess() {
        // A token is now held, so the helper's current user is passed on and startup continues as
        // for a restored session.
        userRequestSuccess(pvpHelper.getCurrentUser());
    }

    @Override
    public void tokenRequestFail() {
        userRequestFail();
    }

        // Session handling

    @Override
    public void userRequestSuccess(PvpUser user) {
        enterApplication();
    }

    @Override
    public void userRequestSuccess(List<PvpUser> users) {
        enterApplication();
    }

    @Override
    public void userRequestFail() {
        // Stored id and password, both non-empty, are tried first; the result returns through
        // tokenRequestSuccess or tokenRequestFail.
        if (sharedPreferences.loggedInUserId().get().length() > 0 && sharedPreferences.loggedInUserPass().get().length() > 0) {
            pvpTokenModel.getToken(new PvpLogin(sharedPreferences.loggedInUserId().get(), sharedPreferences.loggedInUserPass().get()), this);
        } else if ((Boolean)pvpHelper.getConfig().mobile.get("loginRequired")) {
            // The same update check as in enterApplication runs here, so the login screen does not
            // open while an update is pending.
            appStoreLink = pvpHelper.getAppStoreLink();
            if (PvpAppUpdateHelper.isUpdateAvailable(this) && appStoreLink != null && appStoreLink.length() > 0) {
                showUpdateDialog();
            } else {
                Intent intent = new Intent(this, BambooLoginActivity_.class);
                startActivity(intent);
                finish();
            }
        } else {
            enterApplication();
        }
    }


    /**
     * An update is offered only when the helper reports one and a non-empty store link exists;
     * otherwise the gallery starts and the splash screen finishes.
     */
    public void enterApplication() {
        appStoreLink = pvpHelper.getAppStoreLink();
        if (PvpAppUpdateHelper.isUpdateAvailable(this) && appStoreLink != null && appStoreLink.length() > 0) {
            showUpdateDialog();
        } else {
            Intent intent = new Intent(this, BambooGalleryActivity_.class);
            startActivity(intent);
            finish();
        }
    }

    @UiThread void showUpdateDialog() {
        // Checks the link again so the dialog appears only with a link for its button to open.
        if (appStoreLink != null && appStoreLink.length() > 0) {
            updateDialog.show();
        }
    }
}
