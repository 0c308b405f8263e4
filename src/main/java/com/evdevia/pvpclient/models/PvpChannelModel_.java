/*
 * Singleton subclass of PvpChannelModel that moves its two channel requests off the calling
 * thread. getInstance_ builds one instance on first use, fills the inherited fields in init_ and
 * then runs the inherited init(). Each overridden request method queues a BackgroundExecutor task
 * that calls the superclass version. The caller therefore returns at once, and the request, along
 * with any callback it makes, runs on a worker thread.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpChannelModel_
        extends com.evdevia.pvpclient.models.PvpChannelModel {
    private static PvpChannelModel_ instance_;
    private Context context_;

    private PvpChannelModel_(Context context) {
        context_ = context;
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their context. The
     * application context is kept, so the singleton never holds an activity.
     */
    public static PvpChannelModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpChannelModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        restService = new PvpRestService_(context_);
        context = context_;
        init();
    }

    @Override
    public void getChannels(final PvpChannelModelCallback callback) {
        // An empty id, no delay and an empty serial mean tasks from this class are not queued
        // behind one another. Any Throwable from the work goes to the default uncaught-exception
        // handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PvpChannelModel_.super.getChannels(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getScheduleForChannel(final PvpChannel channel, final PvpChannelModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PvpChannelModel_.super.getScheduleForChannel(channel, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
