/*
 * Plain mutable holder with one getter and one setter per field and no checks, so null values pass
 * through unchanged.
 */
package com.ixvotec.sharebase;

import android.graphics.Bitmap;

/**
 * Payload handed to the WeChat share listener. The WeChat targets fill it from the app's own
 * com.ixvotec.share.ShareContent.
 */
public class ShareContent {
    private String appKey;
    private String imgPath;
    private String targetUrl;
    /**
     * The setter stores the caller's Bitmap reference itself, not a copy, so later changes to that
     * Bitmap show here.
     */
    private Bitmap btIcon;
    private String desc;
    private String title;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public Bitmap getBtIcon() {
        return btIcon;
    }

    public void setBtIcon(Bitmap btIcon) {
        this.btIcon = btIcon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
