/*
 * Backs a purchase fragment whose layout holds a product list container, a title, a description
 * and login and subscribe buttons. onCreate takes six models and helpers from the host activity,
 * and onCreateView keeps the root view. Once the view exists, onViewChanged binds the six views,
 * wires each button to the method of the same name and calls afterViews. displayProductList is
 * deferred to the main thread, and onDestroyView clears every bound view.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooPurchaseFragment_ extends BambooPurchaseFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view kept from onCreateView until onDestroyView; findViewById returns null when it is
     * null.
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
            // Used only when the superclass returns no view; attachToRoot is false because the
            // fragment manager adds the view to container.
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_purchase, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root and all six view fields are cleared after super.onDestroyView; onViewChanged
        // binds them again if the view is recreated.
        contentView_ = null;
        product_list_fragment = null;
        purchase_dialog_main_view = null;
        content_not_purchased_title = null;
        content_not_purchased_description = null;
        login_button = null;
        subscribe_button = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is the attached host here, since onCreate follows attachment.
        pvpHelper = PvpHelper_.getInstance_(getActivity());
        uiUtils = BambooUiUtils_.getInstance_(getActivity());
        localizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
        entryModel = PvpEntryModel_.getInstance_(getActivity());
        tokenModel = PvpTokenModel_.getInstance_(getActivity());
        userModel = PvpUserModel_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches the kept root view; a missing id leaves its field null.
        product_list_fragment = (FrameLayout) hasViews.findViewById(R.id.product_list_fragment);
        purchase_dialog_main_view = (RelativeLayout) hasViews.findViewById(R.id.purchase_dialog_main_view);
        content_not_purchased_title = (TextView) hasViews.findViewById(R.id.content_not_purchased_title);
        content_not_purchased_description = (TextView) hasViews.findViewById(R.id.content_not_purchased_description);
        login_button = (Button) hasViews.findViewById(R.id.login_button);
        subscribe_button = (Button) hasViews.findViewById(R.id.subscribe_button);
        // Each button gets a listener only if the layout has it, so a layout without one simply
        // has no handler for it.
        if (login_button != null) {
            login_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Qualified with the fragment class so the anonymous listener calls the
                    // fragment's login_button method.
                    BambooPurchaseFragment_.this.login_button();
                }
            });
        }
        if (subscribe_button != null) {
            subscribe_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls the fragment's subscribe_button method on each click.
                    BambooPurchaseFragment_.this.subscribe_button();
                }
            });
        }
        // The override calls BambooDialogFragment's afterViews first.
        afterViews();
    }

    @Override
    public void displayProductList() {
        // Posted to the main looper, so displayProductList returns before the inherited method
        // shows the list.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPurchaseFragment_.super.displayProductList();
            }
        });
    }

}
