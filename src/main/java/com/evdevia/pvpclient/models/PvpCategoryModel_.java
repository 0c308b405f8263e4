/*
 * Singleton subclass of PvpCategoryModel that fills the base model's fields by hand and runs
 * getCategoryTree on a BackgroundExecutor task instead of the calling thread. getInstance_ creates
 * one instance from the application context, sets sharedPreferences, pvpHelper, restService and
 * context, then calls init.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpCategoryModel_
        extends com.evdevia.pvpclient.models.PvpCategoryModel {
    private static PvpCategoryModel_ instance_;
    private Context context_;

    private PvpCategoryModel_(Context context) {
        context_ = context;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static PvpCategoryModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpCategoryModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * init comes last because it uses every field set above.
     */
    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        restService = new PvpRestService_(context_);
        context = context_;
        init();
    }

    @Override
    public void getCategoryTree(final String categoryId, final PvpCategoryModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PvpCategoryModel_.super.getCategoryTree(categoryId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
