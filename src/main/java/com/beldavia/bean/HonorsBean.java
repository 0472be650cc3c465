package com.beldavia.bean;

import java.io.Serializable;

/**
 * One badge: its images lit and unlit, its name and how it is earned. status 0 is not earned,
 * 1 earned with its prize still to receive (through missionId), 2 earned and received.
 */
public class HonorsBean implements Serializable {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_RECEIVABLE = 1;
    public static final int STATUS_RECEIVED = 2;

    private String name;
    private String desc;
    private String lightImg;
    private String darkImg;
    private int status;
    private int missionId;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getLightImg() {
        return lightImg;
    }

    public void setLightImg(String lightImg) {
        this.lightImg = lightImg;
    }

    public String getDarkImg() {
        return darkImg;
    }

    public int getStatus() {
        return status;
    }

    public int getMissionId() {
        return missionId;
    }
}
