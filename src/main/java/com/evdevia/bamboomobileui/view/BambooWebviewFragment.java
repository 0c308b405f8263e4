/*
 * Shows a web page in a scroll-observing WebView and reports the vertical scroll position as a
 * percentage, using the list fragment's listener type. The URL is kept both in a field and in the
 * arguments, and afterViews loads it only when it is non-empty.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdevia.bamboomobileui.util.ObservableWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_bamboo_webview")
public class BambooWebviewFragment extends Fragment implements ObservableWebView.OnScrollChangeListener {

    protected String url;
    @ViewById
    ObservableWebView web_view;
    public BambooVodFragment.OnScrollListener onScrollListener;

    public static BambooWebviewFragment newInstance(String url) {
        BambooWebviewFragment fragment = new BambooWebviewFragment_();
        fragment.url = url;
        // Also kept as an argument, which afterViews reads back when the system recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @AfterViews
    void afterViews() {
        if (url == null && getArguments() != null) {
            url = getArguments().getString("url");
        }
        // The scroll listener and WebViewClient are set only when there is a page to load. The
        // WebViewClient keeps link navigation inside this view.
        if (url != null && url.length() > 0) {
            web_view.setOnScrollChangeListener(this);
            web_view.setWebViewClient(new WebViewClient());
            web_view.loadUrl(url);
        }
    }

    @Override
    public void onScrollChange(WebView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        float density = getResources().getDisplayMetrics().density;

        // The content height is scaled by density before the view height is subtracted. With
        // density 2, content height 1000 and view height 800, the maximum is 1200, so a scrollY of
        // 600 reports 50.
        int maxScrollY = (int) (density * web_view.getContentHeight() - web_view.getHeight());
        float currentPos = scrollY;

        float verticalPercent = currentPos / maxScrollY;
        int verticalPercentInt = (int) (100 * verticalPercent);

        if (onScrollListener != null) {
            onScrollListener.onScroll(verticalPercentInt);
        }
    }
}
