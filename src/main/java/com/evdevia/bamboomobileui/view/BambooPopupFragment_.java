/*
 * Supports a popup fragment holding an ObservableWebView and a close image. onCreate takes the
 * helper, UI utilities and localization helper from the host activity, and onCreateView keeps the
 * root view. onViewChanged binds both views, wires a click on the close image to
 * bamboo_popup_close and calls afterViews. openUrl is passed through a main-looper Handler so the
 * inherited method runs on the UI thread.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bamboomobileui.util.ObservableWebView;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooPopupFragment_ extends BambooPopupFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view between onCreateView and onDestroyView; null outside that span, which makes
     * findViewById return null.
     */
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
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass gives no view, with attachToRoot false because the
            // fragment manager adds the view to container.
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_popup, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Both view fields are cleared with the root so the destroyed web view and image are not
        // held by the fragment.
        bamboo_popup_web_view = null;
        bamboo_popup_close = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        pvpHelper = PvpHelper_.getInstance_(getActivity());
        uiUtils = BambooUiUtils_.getInstance_(getActivity());
        // All three helpers come from the host activity, which is attached before onCreate.
        localizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        bamboo_popup_web_view = (ObservableWebView) hasViews.findViewById(R.id.bamboo_popup_web_view);
        bamboo_popup_close = (ImageView) hasViews.findViewById(R.id.bamboo_popup_close);
        // The listener is attached only when the layout has the close view; otherwise no click
        // handling is set up.
        if (bamboo_popup_close != null) {
            bamboo_popup_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Qualified with the fragment class so the anonymous listener calls the
                    // fragment's method.
                    BambooPopupFragment_.this.bamboo_popup_close();
                }
            });
        }
        // afterViews is declared in BambooDialogFragment and overridden here, so one call runs
        // both through the override's super call.
        afterViews();
    }

    @Override
    void openUrl(final String url) {
        // url is final so the Runnable can capture it, and it is passed on unchanged, including
        // null.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPopupFragment_.super.openUrl(url);
            }
        });
    }

}
