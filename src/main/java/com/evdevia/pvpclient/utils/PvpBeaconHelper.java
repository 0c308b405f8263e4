package com.evdevia.pvpclient.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.services.PvpRestService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tells the server, while something plays, that this device is watching: a "beacon" every
 * config.player.beaconInterval seconds (30 by default). When the server answers 409 (the account
 * plays on another device) the broadcast "BeaconFailedBroadcast" is sent.
 */
@EBean
public class PvpBeaconHelper {
    @RootContext
    Context context;

    @RestService
    PvpRestService restService;

    @Pref
    SharedPreferences_ sharedPreferences;

    @Bean
    PvpHelper pvpHelper;

    private Timer timer = null;

    /**
     * Sends the first beacon at once, then one per interval, until stop(). A running beacon is
     * restarted.
     */
    public void start() {
        stop();
        Object interval = pvpHelper.getConfig().player.get("beaconInterval");
        long seconds = interval instanceof Number && ((Number) interval).longValue() > 0 ? ((Number) interval).longValue() : 30;
        restService.setRootUrl(sharedPreferences.pvpServerBaseUrl().get());
        timer = new Timer("PvpBeacon", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendBeacon();
            }
        }, 0, seconds * 1000);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    void sendBeacon() {
        HashMap<String, String> beacon = new HashMap<>();
        beacon.put("udid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        beacon.put("entryId", "");
        try {
            restService.post("beacon", beacon);
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.CONFLICT) {
                context.sendBroadcast(new Intent("BeaconFailedBroadcast"));
            }
        } catch (RestClientException e) {
        }
    }
}
