/*
 * Holds one feed entry that Gson fills from JSON: @SerializedName maps JSON keys to fields, and
 * fields without it use their own names as keys. A private type separates normal videos from ad
 * placeholders and unlocked entries. isLocked combines that type with SpHelper's lock switch and
 * the category list, and unlock clears the lock only by changing the type.
 */
package com.milavia.mango.video.entity;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ads.sdk.SpHelper;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

@Keep
public class Video implements Serializable {

    /**
     * Values for the private type field; only TYPE_NORMAL entries can report themselves as locked.
     */
    public static int TYPE_NORMAL = 0;
    public static int TYPE_AD = 1;
    public static int TYPE_OPEN_AD = 2;
    public static int TYPE_TINY_AD = 3;
    public static int TYPE_UNLOCKED = 4;

    public static int ORIENTATION_PORTRAIT = 1;
    public static int ORIENTATION_LANDSCAPE = 0;

    public static int FUNCTION_WALLPAPER = 1;

    @SerializedName("id")
    public String sourceId;

    public int vid;

    @SerializedName("title")
    public String title;

    public String path;

    @SerializedName("fileUrl")
    public String playUrl;

    public int orientation;

    @SerializedName("coverUrl")
    public String cover;

    @SerializedName("author")
    public String author;

    @SerializedName("authorHeadUrl")
    public String avatar;

    @SerializedName("createTime")
    public String publishTime;

    @SerializedName("size")
    public long fileSize;

    @SerializedName("views")
    public long playNum;

    @SerializedName("praiseNum")
    public long likeNum;

    @SerializedName("duration")
    public long duration;

    @SerializedName("categoryIds")
    public String categoryIds;

    public String channelId;

    @SerializedName("videoId")
    public String videoId;

    public boolean like;

    public boolean collect;

    public int function;

    /**
     * Starts as normal and is changed only by createAdVideo, unlock and setType.
     */
    private int type = TYPE_NORMAL;

    /**
     * True only when locking is switched on, the entry is in a locked category and its type is
     * still normal, so ad rows and unlocked entries never count as locked.
     */
    public boolean isLocked() {
        if (!SpHelper.isLockEnabled()) {
            return false;
        }
        return isLockedCategory() && type == TYPE_NORMAL;
    }

    public boolean isLockedCategory() {
        // Matches whole comma-separated ids without trimming: "12,40" is locked, but "140" and
        // "12, 40" are not. Null or empty ids mean not locked.
        if (!TextUtils.isEmpty(categoryIds)) {
            return Arrays.asList(categoryIds.split(",")).contains("40");
        }
        return false;
    }

    public void unlock() {
        type = TYPE_UNLOCKED;
    }

    public boolean isAd() {
        return type == TYPE_AD;
    }

    public boolean isOpenAd() {
        return type == TYPE_OPEN_AD;
    }

    public boolean isTinyAd() {
        return type == TYPE_TINY_AD;
    }

    /**
     * A placeholder with no content fields; the feed adapter's getItemViewType turns it into an ad
     * row.
     */
    public static Video createAdVideo() {
        Video video = new Video();
        video.type = TYPE_AD;
        return video;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setFunctionWallpaper(){
        this.function = FUNCTION_WALLPAPER;
    }

    public void setType(int type) {
        this.type = type;
    }
}
