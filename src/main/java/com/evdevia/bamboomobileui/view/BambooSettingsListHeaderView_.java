/*
 * Header row for the settings list that inflates its layout into itself and binds its title. The
 * constructor injects the helper and localization fields while its own notifier is current. build
 * then calls onFinishInflate, which inflates bamboo_settings_list_header_view once and notifies
 * through an adapter, so onViewChanged sets bamboo_settings_list_header_title.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooSettingsListHeaderView_ extends BambooSettingsListHeaderView
    implements OnViewChangedListener {

  /**
   * Guards inflation so that a second onFinishInflate call does not add the layout's children
   * again.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public BambooSettingsListHeaderView_(Context context) {
    super(context);
    init_();
  }

  public static BambooSettingsListHeaderView build(Context context) {
    BambooSettingsListHeaderView_ instance = new BambooSettingsListHeaderView_(context);
    // A view created in code gets no onFinishInflate from the platform, so build calls it to
    // inflate and bind before returning.
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.bamboo_settings_list_header_view, this);
      // View.findViewById is generic and final since API 26, so it cannot implement HasViews;
      // the views are looked up through this adapter instead.
      onViewChangedNotifier_.notifyViewChanged(new HasViews() {
        @Override
        public View findViewById(int id) {
          return BambooSettingsListHeaderView_.this.findViewById(id);
        }
      });
    }
    // Reached on every call, including guarded ones; on the first call binding has already run.
    super.onFinishInflate();
  }

  private void init_() {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    pvpHelper = PvpHelper_.getInstance_(getContext());
    localizationHelper = PvpLocalizationHelper_.getInstance_(getContext());
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    bamboo_settings_list_header_title = (TextView) hasViews.findViewById(R.id.bamboo_settings_list_header_title);
  }
}
