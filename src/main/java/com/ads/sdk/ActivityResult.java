/*
 * Holds an activity's result code and optional Intent as an immutable Parcelable value. The Parcel
 * form is the result code, then a 0/1 flag, then the Intent only when the flag is 1. The Parcel
 * constructor and writeToParcel must keep this order in step, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.ads.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Activity 结果
 */
@SuppressLint("BanParcelableUsage")
public final class ActivityResult implements Parcelable {

    /**
     * 生成类
     */
    public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {

        @Override
        public ActivityResult createFromParcel(Parcel source) {
            return new ActivityResult(source);
        }

        @Override
        public ActivityResult[] newArray(int size) {
            return new ActivityResult[size];
        }
    };

    public final int resultCode;
    public final Intent data;

    /**
     * Gives names only for RESULT_OK (-1) and RESULT_CANCELED (0); any other code, for example 5,
     * is printed as its number "5".
     */
    public static String resultCodeToString(int code) {
        switch (code) {
            case Activity.RESULT_OK:
                return "RESULT_OK";
            case Activity.RESULT_CANCELED:
                return "RESULT_CANCELED";
            default:
                return String.valueOf(code);

        }
    }

    /**
     * 构造函数
     *
     * @param resultCode 结果码
     * @param data       数据
     */

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public ActivityResult(Parcel parcel) {
        this.resultCode = parcel.readInt();
        int dataAvailable = parcel.readInt();
        // A 0 flag means writeToParcel wrote no Intent bytes after it, so nothing more is read.
        if (dataAvailable == 0) {
            this.data = null;
        } else {
            this.data = Intent.CREATOR.createFromParcel(parcel);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 返回数据
     *
     * @return Intent
     */
    public Intent getData() {
        return data;
    }

    /**
     * 结果码
     *
     * @return resultCode
     */
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "ActivityResult{"
                + "resultCode=" + resultCodeToString(resultCode) + ", "
                + "data=" + data + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resultCode);
        // A 0 flag for a null Intent lets the reader see the absence without any Intent data being
        // written.
        dest.writeInt(this.data == null ? 0 : 1);
        if (this.data != null) {
            this.data.writeToParcel(dest, flags);
        }
    }
}
