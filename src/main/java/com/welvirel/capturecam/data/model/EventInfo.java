package com.welvirel.capturecam.data.model;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.UUID;

/**
 * One row of the event list: a recording on the camera's SD card (flag 0), or the row that loads
 * one more day back (flag 1), which carries only its date label.
 */
public class EventInfo {

    public int EventType;
    public long Time;
    /**
     * Set to 1 once the event was played back; rows with 2 are not opened.
     */
    public int EventStatus;
    public AVIOCTRLDEFs.STimeDay EventTime;
    /**
     * Length of the recording in seconds.
     */
    public short Mp4Time;

    private int flag;
    private String label;
    private final String uuid = UUID.randomUUID().toString();

    public EventInfo(int eventType, AVIOCTRLDEFs.STimeDay eventTime, int eventStatus, short mp4Time) {
        EventType = eventType;
        EventTime = eventTime;
        EventStatus = eventStatus;
        Mp4Time = mp4Time;
        Time = eventTime.getTimeInMillis();
    }

    public EventInfo(int flag, String label) {
        this.flag = flag;
        this.label = label;
    }

    public int getFlag() {
        return flag;
    }

    public String getLabel() {
        return label;
    }

    public String getUUID() {
        return uuid;
    }
}
