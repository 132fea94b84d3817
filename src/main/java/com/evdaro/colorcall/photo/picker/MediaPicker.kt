/*
 * Collects picker settings in a process-wide singleton and launches MediaPickerActivity with them.
 * The plain settings travel in the Intent as a Parcelable PickerParam, while the callbacks are
 * handed over by static setters just before launch. Settings persist between launches, so each
 * start reuses whatever was set last.
 */
package com.evdaro.colorcall.photo.picker

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.ads.sdk.MediaItem

object MediaPicker {

    private var dataType = -1
    private var minCount = 1
    private var maxCount = 1
    private var singleSelect = true
    private var multiSelect = false
    private var onPickedCallback: ((Context, List<MediaItem>, MediaItem?, Boolean) -> Boolean)? = null

    private var onResumeCallback: (() -> Unit)? = null


    /**
     * 指定选择结果类型
     * @param type Int
     */
    fun setDataType(type: Int) {
        dataType = type
    }

    /**
     * 设置选择回调
     * @param callback
     */
    fun setOnPickedCallback(callback: ((Context, List<MediaItem>, MediaItem?, Boolean) -> Boolean)?) {
        this.onPickedCallback = callback
    }

    /**
     * The pick and resume callbacks go to static setters on the activity, not into the Intent,
     * so they hold the values from the last start call.
     */
    fun start(context: Context) {
        MediaPickerActivity.setPickerCallback(onPickedCallback)
        MediaPickerActivity.setOnResumeCallback(onResumeCallback)
        context.startActivity(Intent(context, MediaPickerActivity::class.java).apply {
            // The receiving side must use the same key string to read the parameters back.
            putExtra("extra_picker_param", PickerParam(dataType, minCount, maxCount, singleSelect, multiSelect))
        })
    }


    /**
     * The defaults match the initial values of the singleton's fields.
     */
    data class PickerParam(
        val dataType: Int = -1,
        val minCount: Int = 1,
        val maxCount: Int = 1,
        val singleSelect: Boolean = true,
        val multiSelect: Boolean = false
    ) : Parcelable {

        /**
         * Reads fields in exactly the order writeToParcel writes them: three ints, then two bytes
         * where any nonzero byte means true. Changing one side without the other shifts every
         * later field.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(dataType)
            parcel.writeInt(minCount)
            parcel.writeInt(maxCount)
            parcel.writeByte(if (singleSelect) 1 else 0)
            parcel.writeByte(if (multiSelect) 1 else 0)
        }

        override fun describeContents(): Int = 0

        /**
         * Named CREATOR because Android looks up a static field with that name to rebuild
         * Parcelables.
         */
        companion object CREATOR : Parcelable.Creator<PickerParam> {
            override fun createFromParcel(parcel: Parcel): PickerParam = PickerParam(parcel)

            override fun newArray(size: Int): Array<PickerParam?> = arrayOfNulls(size)
        }
    }
}
