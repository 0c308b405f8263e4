package com.evdevia.bamboomobileui.view;

import android.support.v4.app.DialogFragment;

import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Base of the app's dialogs. The beans are injected by each subclass's generated class, and the
 * dialog's outcome goes to listener when one is set.
 */
@EFragment
public class BambooDialogFragment extends DialogFragment {

    public interface BambooDialogFragmentListener {
        void onDialogFragmentDismiss(BambooDialogFragmentResult result);

        enum BambooDialogFragmentResult {
            SUCCESS, DEFAULT, FAILURE
        }
    }

    public BambooDialogFragmentListener listener;

    @Bean
    PvpHelper pvpHelper;

    @Bean
    BambooUiUtils uiUtils;

    @Bean
    PvpLocalizationHelper localizationHelper;

    /**
     * Subclasses extend this with their own @AfterViews method and call it first.
     */
    void afterViews() {
    }
}
