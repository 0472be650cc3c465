package com.zalvotec.model;

/**
 * One page of the play tab's banners: type 1 is the row's own picture, type 2 one of its bannerList
 * (which Gson reads: imgUrl, desc).
 */
public class Banner {
    private int type;
    private String imgUrl;
    private String desc;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
