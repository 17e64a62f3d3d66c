/*
 * Represents one download task row. Each column-name constant names one persisted field, and
 * toContentValues puts those nine fields under the constants for database writes. The status, byte
 * counts and the two flags live only in memory and are not written. Separate int constants give
 * named status codes, and DOWNLOADED is the value TasksManager2.isDownloaded checks.
 */
package com.dalmeza.guamigame.model;

import android.content.ContentValues;

public class TasksManagerModel {
    /**
     * Each constant is the key toContentValues uses for the field of the same name.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String URL = "url";
    public static final String PATH = "path";
    public static final String ICONURL = "iconurl";
    public static final String PACKAGENAME = "packagename";
    public static final String GAMEPLAYERCOUNT = "gameplayercount";
    public static final String GAMEOPENSERVICETIME = "gameopenservicetime";
    public static final String GAMEINFO = "gameinfo";
    private int id;
    private String name;
    private String url;
    private String path;
    private String iconurl;
    private String packagename;
    private String gameplayercount;
    private String gameopenservicetime;
    private String gameinfo;
    /**
     * Four positive codes (1 to 4) and two negative ones. A new model's status is 0, which matches
     * none of them.
     */
    public final static int NEEDUPDATE=1;
    public final static int NEEDDOWNLOAD=2;
    public final static int PROCESS=3;
    public final static int AREADYINSTALL=4;
    public final static int DOWNLOADED=-3;
    public final static int PAUSED=-2;
    /**
     * isdele starts false explicitly, and isinstall is false by Java default.
     */
    private boolean isdele=false;
    private boolean isinstall;
    private int status;
    /**
     * The byte counts are int, so each can hold at most Integer.MAX_VALUE bytes.
     */
    private int soFarBytes;
    private int totalBytes;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(int totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getSoFarBytes() {
        return soFarBytes;
    }

    public void setSoFarBytes(int soFarBytes) {
        this.soFarBytes = soFarBytes;
    }

    public boolean isIsinstall() {
        return isinstall;
    }

    public void setIsinstall(boolean isinstall) {
        this.isinstall = isinstall;
    }

    public boolean isIsdele() {
        return isdele;
    }

    public void setIsdele(boolean isdele) {
        this.isdele = isdele;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getGameplayercount() {
        return gameplayercount;
    }

    public void setGameplayercount(String gameplayercount) {
        this.gameplayercount = gameplayercount;
    }

    public String getGameopenservicetime() {
        return gameopenservicetime;
    }

    public void setGameopenservicetime(String gameopenservicetime) {
        this.gameopenservicetime = gameopenservicetime;
    }

    public String getGameinfo() {
        return gameinfo;
    }

    public void setGameinfo(String gameinfo) {
        this.gameinfo = gameinfo;
    }

    /**
     * Builds a new ContentValues with exactly nine entries on each call; a null String field is
     * stored as a null value under its key.
     */
    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put(ID, id);
        cv.put(NAME, name);
        cv.put(URL, url);
        cv.put(PATH, path);
        cv.put(ICONURL, iconurl);
        cv.put(PACKAGENAME, packagename);
        cv.put(GAMEPLAYERCOUNT, gameplayercount);
        cv.put(GAMEOPENSERVICETIME, gameopenservicetime);
        cv.put(GAMEINFO, gameinfo);
        return cv;
    }

    /**
     * Prints the same nine persisted fields as toContentValues and leaves out status, byte counts
     * and flags.
     */
    @Override
    public String toString() {
        return "TasksManagerModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", path='" + path + '\'' +
                ", iconurl='" + iconurl + '\'' +
                ", packagename='" + packagename + '\'' +
                ", gameplayercount='" + gameplayercount + '\'' +
                ", gameopenservicetime='" + gameopenservicetime + '\'' +
                ", gameinfo='" + gameinfo + '\'' +
                '}';
    }
}
