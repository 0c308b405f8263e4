package com.evdevia.pvpclient.objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * One program of a channel schedule. As sent, startTime and endTime are offsets in seconds from the
 * schedule's date; PvpChannel.getScheduleItems turns them into unix times.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PvpChannelScheduleItem implements Serializable {
    public long startTime;
    public long endTime;
    public PvpEntry entry;
}
