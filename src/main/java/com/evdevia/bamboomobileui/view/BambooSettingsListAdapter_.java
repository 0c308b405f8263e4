/*
 * Wires the settings adapter by hand: each getInstance_ call builds a new adapter whose init_
 * assigns the preferences, the four helper beans and the context before calling initAdapter, which
 * depends on all of them.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpEncryptionHelper_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

public final class BambooSettingsListAdapter_ extends BambooSettingsListAdapter {
  private Context context_;

  private BambooSettingsListAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static BambooSettingsListAdapter_ getInstance_(Context context) {
    return new BambooSettingsListAdapter_(context);
  }

  private void init_() {
    prefs = new SharedPreferences_(context_);
    tokenModel = PvpTokenModel_.getInstance_(context_);
    localizationHelper = PvpLocalizationHelper_.getInstance_(context_);
    pvpHelper = PvpHelper_.getInstance_(context_);
    encryptionHelper = PvpEncryptionHelper_.getInstance_(context_);
    context = context_;
    initAdapter();
  }

  /**
   * Swaps in a new context and repeats the whole injection, which also reloads the settings.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
