/*
 * Keeps app-wide UI state and helpers in one shared instance: the item now playing, the current
 * category and nav selection, the in-app billing helper, and builders for outlined backgrounds and
 * fade animations. The three playing setters leave at most one of entry, live entry and channel
 * set. When an entry's media type code says it belongs in the other slot, the setter converts it
 * to the matching kind first. createNewIabHelper reads the RSA key before it builds the helper and
 * starts setup. The drawable builders load a resource, mutate it and recolor it from hex strings.
 */
package com.evdevia.bamboomobileui.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.kaltura.client.enums.KalturaMediaType;
import com.evdevia.bamboobilling.iab_utils.IabHelper;
import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Singleton scope means every caller shares the playing state and category fields below.
 */
@EBean(scope = EBean.Scope.Singleton)
public class BambooUiUtils {
    @RootContext
    Context context;

    @Pref
    SharedPreferences_ sharedPreferences;

    @Bean
    PvpHelper pvpHelper;

    private PvpEntry currentlyPlayingEntry = null;
    private PvpLiveEntry currentlyPlayingLiveEntry = null;
    private PvpChannel currentlyPlayingChannel = null;

    public PvpEntry getCurrentlyPlayingEntry() { return currentlyPlayingEntry; }
    public PvpLiveEntry getCurrentlyPlayingLiveEntry() { return currentlyPlayingLiveEntry; }
    public PvpChannel getCurrentlyPlayingChannel() { return currentlyPlayingChannel; }

    /**
     * A flash live-stream code sends the entry through conversion into the live slot; otherwise it
     * is stored and the other two slots are cleared. entry must be non-null, since its mediaType
     * is read first.
     */
    public void setCurrentlyPlayingEntry(PvpEntry entry) {
        if (entry.mediaType == KalturaMediaType.LIVE_STREAM_FLASH.hashCode) {
            PvpLiveEntry liveEntry = PvpLiveEntry.initFromEntry(entry);
            setCurrentlyPlayingLiveEntry(liveEntry);
        } else {
            this.currentlyPlayingEntry = entry;
            this.currentlyPlayingLiveEntry = null;
            this.currentlyPlayingChannel = null;
        }
    }

    /**
     * Mirrors setCurrentlyPlayingEntry: a live entry whose type code is VIDEO is converted and
     * stored as a plain entry instead.
     */
    public void setCurrentlyPlayingLiveEntry(PvpLiveEntry liveEntry) {
        if (liveEntry.mediaType == KalturaMediaType.VIDEO.hashCode) {
            PvpEntry entry = PvpEntry.initFromLiveEntry(liveEntry);
            setCurrentlyPlayingEntry(entry);
        } else {
            this.currentlyPlayingEntry = null;
            this.currentlyPlayingLiveEntry = liveEntry;
            this.currentlyPlayingChannel = null;
        }
    }

    /**
     * Clearing the other two slots keeps only one current item at a time.
     */
    public void setCurrentlyPlayingChannel(PvpChannel channel) {
        this.currentlyPlayingEntry = null;
        this.currentlyPlayingLiveEntry = null;
        this.currentlyPlayingChannel = channel;
    }

    /**
     * Public and mutable on the shared instance, so any screen can read or replace the current
     * category list, name and nav item.
     */
    public List currentCategoryItems = new ArrayList();
    public String currentCategoryName = "";
    public HashMap<String, Object> currentNavItem = new HashMap<>();

    /** IAB variables **/
    private String iabPublicKey;
    private IabHelper iabHelper;

    public IabHelper getIabHelper() {
        return this.iabHelper;
    }

    public void setIabHelper(IabHelper helper) {
        this.iabHelper = helper;
    }

    /**
     * The key is stored before construction because the helper is built with it. The caller hears
     * through the listener when setup finishes. The passed context, not the injected one, goes to
     * the helper.
     */
    public void createNewIabHelper(IabHelper.OnIabSetupFinishedListener caller, Context context) {
        setIabPublicKey(pvpHelper.getApplicationRsaPublicKey());
        this.iabHelper = new IabHelper(context, this.iabPublicKey);
        this.iabHelper.startSetup(caller);
    }

    public void setIabPublicKey(String key) {
        this.iabPublicKey = key;
    }

    // dynamically create the background drawables that are used to outline views
    public StateListDrawable getSelectableItemDrawable() {
        return getSelectableItemDrawable(pvpHelper.getPrimaryColorHexString());
    }

    /**
     * #00FFFFFF has alpha 00, so the default background is fully transparent.
     */
    public StateListDrawable getSelectableItemDrawable(@NonNull String borderColorHexString) {
        return getSelectableItemDrawable("#00FFFFFF", borderColorHexString);
    }

    /**
     * The first state child of selector_row must be a GradientDrawable and the second a
     * ColorDrawable, or the casts fail. mutate() gives this copy its own state, so recoloring does
     * not change other users of the resource. Both children get the background color; only the
     * first gets a 4-pixel border. Color.parseColor throws IllegalArgumentException on an
     * unparseable string.
     */
    public StateListDrawable getSelectableItemDrawable(@NonNull String bgColorHexString, @NonNull String borderColorHexString) {
        StateListDrawable selectableItemDrawable = (StateListDrawable)ContextCompat.getDrawable(context, R.drawable.selector_row).mutate();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState)selectableItemDrawable.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();

        GradientDrawable selectedItem = (GradientDrawable)children[0];
        ColorDrawable unselectedItem = (ColorDrawable)children[1];

        selectedItem.setStroke(4, Color.parseColor(borderColorHexString));

        selectedItem.setColor(Color.parseColor(bgColorHexString));
        unselectedItem.setColor(Color.parseColor(bgColorHexString));

        return selectableItemDrawable;
    }

    public GradientDrawable getBorderDrawable() {
        return getBorderDrawable(pvpHelper.getPrimaryColorHexString());
    }

    public GradientDrawable getBorderDrawable(@NonNull String borderColorHexString) {
        return getBorderDrawable("#00FFFFFF", borderColorHexString);
    }

    /**
     * Same pattern on a single GradientDrawable: mutate, then a 4-pixel stroke and a fill.
     */
    public GradientDrawable getBorderDrawable(@NonNull String bgColorHexString, @NonNull String borderColorHexString) {
        GradientDrawable borderDrawable = (GradientDrawable)ContextCompat.getDrawable(context, R.drawable.white_border).mutate();
        borderDrawable.setStroke(4, Color.parseColor(borderColorHexString));
        borderDrawable.setColor(Color.parseColor(bgColorHexString));

        return borderDrawable;
    }

    /**
     * A hidden view is first set to alpha 0 so the 150 ms animation starts from transparent; an
     * already visible view animates from its current alpha.
     */
    public void fadeIn(View v) {
        if (!(v.getVisibility() == View.VISIBLE)) {
            v.setAlpha(0.0f);
            v.setVisibility(View.VISIBLE);
        }
        v.animate()
                .alpha(1.0f)
                .setDuration(150);
    }

    /**
     * Only alpha changes; visibility stays as it was, so the view still occupies its layout space.
     */
    public void fadeOut(View v) {
        v.animate()
            .alpha(0.0f)
            .setDuration(150);
    }
}
