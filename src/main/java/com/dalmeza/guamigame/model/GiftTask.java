/*
 * Holds the data for one gift: its name, an amount kept as a string, and two parallel sets of VIP
 * type, VIP name and avatar URL, plus a picture count and a frame value. There is no logic beyond
 * accessors and a toString that prints every field.
 */
package com.dalmeza.guamigame.model;

public class GiftTask {
    private String mGiftname;
    private String mVip1type;
    private String mVip2type;
    private String mAv1url;
    private String mAv2url;
    /**
     * Kept as a String, so any numeric handling is left to the caller.
     */
    private String mGiftmount;
    private String mVip1name;
    private String mVip2name;
    /**
     * Each new instance starts at 66 until setmPicturecount changes it.
     */
    private int mPicturecount=66;
    /**
     * Each new instance starts at 60 until setFrame changes it.
     */
    private int frame = 60;

    public String getmGiftname() {
        return mGiftname;
    }

    public void setmGiftname(String mGiftname) {
        this.mGiftname = mGiftname;
    }

    public String getmVip1type() {
        return mVip1type;
    }

    public void setmVip1type(String mVip1type) {
        this.mVip1type = mVip1type;
    }

    public String getmVip2type() {
        return mVip2type;
    }

    public void setmVip2type(String mVip2type) {
        this.mVip2type = mVip2type;
    }

    public String getmAv1url() {
        return mAv1url;
    }

    public void setmAv1url(String mAv1url) {
        this.mAv1url = mAv1url;
    }

    public String getmAv2url() {
        return mAv2url;
    }

    public void setmAv2url(String mAv2url) {
        this.mAv2url = mAv2url;
    }

    public String getmGiftmount() {
        return mGiftmount;
    }

    public void setmGiftmount(String mGiftmount) {
        this.mGiftmount = mGiftmount;
    }

    public String getmVip1name() {
        return mVip1name;
    }

    public void setmVip1name(String mVip1name) {
        this.mVip1name = mVip1name;
    }

    public String getmVip2name() {
        return mVip2name;
    }

    public void setmVip2name(String mVip2name) {
        this.mVip2name = mVip2name;
    }

    public int getmPicturecount() {
        return mPicturecount;
    }

    public void setmPicturecount(int mPicturecount) {
        this.mPicturecount = mPicturecount;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    /**
     * String fields are quoted and int fields printed bare; a null string appears as 'null' inside
     * the quotes.
     */
    @Override
    public String toString() {
        return "GiftTask{" +
                "mGiftname='" + mGiftname + '\'' +
                ", mVip1type='" + mVip1type + '\'' +
                ", mVip2type='" + mVip2type + '\'' +
                ", mAv1url='" + mAv1url + '\'' +
                ", mAv2url='" + mAv2url + '\'' +
                ", mGiftmount='" + mGiftmount + '\'' +
                ", mVip1name='" + mVip1name + '\'' +
                ", mVip2name='" + mVip2name + '\'' +
                ", mPicturecount=" + mPicturecount +
                ", frame=" + frame +
                '}';
    }
}
