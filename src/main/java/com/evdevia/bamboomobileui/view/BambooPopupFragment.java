/*
 * Shows a dialog whose web view loads the URL of a navigation item, reports scroll position as a
 * whole percentage to an optional listener, and closes from its close icon. navItem must be set
 * before the views are bound, because afterViews loads it at once. It is also kept in the saved
 * state so that a recreated dialog can reload it.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.ObservableWebView;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_bamboo_popup")
public class BambooPopupFragment extends BambooDialogFragment implements ObservableWebView.OnScrollChangeListener{

    public HashMap<String,String> navItem;

    @ViewById
    ObservableWebView bamboo_popup_web_view;

    @ViewById
    ImageView bamboo_popup_close;

    public BambooVodFragment.OnScrollListener onScrollListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // navItem is set by the caller, so the saved state keeps it for when the system recreates
        // the dialog.
        if (savedInstanceState != null) {
            navItem = (HashMap<String, String>) savedInstanceState.getSerializable("navItem");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("navItem", navItem);
    }

    @AfterViews
    @Override
    void afterViews() {

        super.afterViews();

        // Registering this fragment as the scroll listener drives onScrollChange. Setting a plain
        // WebViewClient makes link loads stay inside this view instead of opening another app.
        bamboo_popup_web_view.setOnScrollChangeListener(this);
        bamboo_popup_web_view.setWebViewClient(new WebViewClient());
        bamboo_popup_close.setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));

        loadNavItem();
    }

    private void loadNavItem() {
        // Only the "safariUrl" and "webview" types load anything. Any other type leaves the page
        // blank.
        String type = navItem.get("type");
        switch (type) {
            case "safariUrl":
            case "webview":
                bamboo_popup_web_view.loadUrl(navItem.get("value"));
                break;
        }
    }

    @UiThread
    void openUrl(String url) {
        // Null or empty URLs are ignored. @UiThread lets callers on other threads use this method.
        if (url != null && url.length() > 0) {
            bamboo_popup_web_view.loadUrl(url);
        }
    }

    @Click
    void bamboo_popup_close() {

        this.dismiss();

    }

    @Override
    public void onScrollChange(WebView v, int x, int y, int oldX, int oldY) {
        // this is called when the webview scrolls
        float scale = getResources().getDisplayMetrics().density;
        // getContentHeight is in density-independent units, so it is scaled to pixels before it is
        // compared with the view height. Example: density 2 and content height 1000 give 2000 px.
        // An 800 px view then leaves 1200 px of travel, so y = 600 reports 50.
        float webviewHeightPx = scale * bamboo_popup_web_view.getContentHeight();

        int viewHeight = bamboo_popup_web_view.getHeight();

        int totalOffset = (int) (webviewHeightPx - viewHeight);

        float percent = (float)y / (float)totalOffset;
        int percentage = (int)(percent * 100f);


        if (onScrollListener!=null)
            onScrollListener.onScroll(percentage);
    }
}
