package com.beldavia.bean;

public class HonorsBean {
    private String lightImg;

    public String getLightImg() {
        return lightImg;
    }

    public void setLightImg(String lightImg) {
        this.lightImg = lightImg;
    }
}
