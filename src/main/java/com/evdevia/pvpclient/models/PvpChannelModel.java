/*
 * Fetches channels and channel schedules from the REST service and reports the results through
 * PvpChannelModelCallback. Singleton scope gives one shared instance, and @Background runs each
 * method off the calling thread, so callbacks arrive on a worker thread. A null parse result is
 * turned into RestClientException so it takes the same failure path as a request error; other
 * exception types are not caught.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelSchedule;

import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.springframework.web.client.RestClientException;

@EBean(scope = EBean.Scope.Singleton)
public class PvpChannelModel extends PvpBaseModel {

    public PvpChannelModel() {
        super();
    }

    @Background
    public void getChannels(PvpChannelModelCallback callback) {
        try {
            ArrayList<PvpChannel> channels = PvpChannel.parseListFromJsonNode(restService.get("channel").path("data"));
            if (channels == null) {
                throw new RestClientException("No channels retrieved from server");
            }
            if (callback != null) {
                callback.channelRequestSuccess(channels);
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.channelRequestFail();
            }
        }
    }

    /**
     * Fills channel.schedules and hands the same channel back.
     */
    @Background
    public void getScheduleForChannel(PvpChannel channel, PvpChannelModelCallback callback) {
        try {
            ArrayList<PvpChannelSchedule> schedules = PvpChannelSchedule.parseListFromJsonNode(restService.get("channel/" + channel.getId() + "/schedule").path("data"));
            if (schedules == null) {
                throw new RestClientException("No schedule retrieved from server");
            }
            // The schedules are set only on success; on failure the channel keeps its previous
            // schedules. A failure reports through channelRequestFail, the same method getChannels
            // uses.
            channel.schedules = schedules;
            if (callback != null) {
                callback.channelScheduleRequestSuccess(channel);
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.channelRequestFail();
            }
        }
    }
}
