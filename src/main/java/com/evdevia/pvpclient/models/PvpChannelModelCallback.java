/*
 * Callbacks for channel requests: one success form per result shape (single channel, schedule,
 * list) and one failure form without details.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpChannel;

import java.util.ArrayList;

public interface PvpChannelModelCallback {
    void channelRequestSuccess(PvpChannel channel);
    void channelScheduleRequestSuccess(PvpChannel channel);
    void channelRequestSuccess(ArrayList<PvpChannel> channelList);
    void channelRequestFail();
}
