/*
 * Inflates the item layout into the view itself and then looks up its two text views, so bind
 * works on a view made by build. build calls onFinishInflate by hand because this view is not
 * created from XML. Inflation triggers this instance's notifier, whose listener fills the text
 * fields, and init_ supplies the two helper beans from the context.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooSettingsListItemView_ extends BambooSettingsListItemView
    implements OnViewChangedListener {

  /**
   * Prevents a second inflation when onFinishInflate is also called by the framework.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public BambooSettingsListItemView_(Context context) {
    super(context);
    init_();
  }

  public static BambooSettingsListItemView build(Context context) {
    BambooSettingsListItemView_ instance = new BambooSettingsListItemView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.bamboo_settings_list_item_view, this);
      onViewChangedNotifier_.notifyViewChanged(new HasViews() { public android.view.View findViewById(int id) { return BambooSettingsListItemView_.this.findViewById(id); } });
    }
    super.onFinishInflate();
  }

  private void init_() {
    // The shared notifier is swapped for this instance's one only while it registers itself, then
    // restored, so the registration lands on this view's notifier without disturbing whichever was
    // active before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    localizationHelper = PvpLocalizationHelper_.getInstance_(getContext());
    pvpHelper = PvpHelper_.getInstance_(getContext());
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    bamboo_settings_list_item_name = (TextView) hasViews.findViewById(R.id.bamboo_settings_list_item_name);
    bamboo_settings_list_item_value = (TextView) hasViews.findViewById(R.id.bamboo_settings_list_item_value);
  }
}
