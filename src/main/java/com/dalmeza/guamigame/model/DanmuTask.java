/*
 * Holds a text string and a picture name, read and written only through getters and setters.
 */
package com.dalmeza.guamigame.model;

public class DanmuTask {
    private String mText;
    private String mPicturename;

    public String getmPicturename() {
        return mPicturename;
    }

    public void setmPicturename(String mPicturename) {
        this.mPicturename = mPicturename;
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }
}
