/*
 * Hosts an ObservableWebView in a fragment. onCreateView keeps the superclass's view or inflates
 * fragment_bamboo_webview, and onViewCreated fires this fragment's notifier so onViewChanged binds
 * web_view and calls afterViews. findViewById searches only that root and returns null when there
 * is none.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.ObservableWebView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooWebviewFragment_ extends BambooWebviewFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // There are no fields to inject; init_ only registers this fragment on the notifier made
        // current on the line above.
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
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_webview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // web_view is null from here until the next onViewCreated, so code that runs after the
        // view is destroyed must check it.
        web_view = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        web_view = (ObservableWebView) hasViews.findViewById(R.id.web_view);
        afterViews();
    }

}
