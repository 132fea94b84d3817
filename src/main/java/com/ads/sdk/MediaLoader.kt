package com.ads.sdk

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.loader.content.CursorLoader

/** A MediaStore query of the media picker: its loader, the query set-up and the rows read. */
interface MediaLoader {
    fun loader(): CursorLoader

    fun configure(args: Bundle?)

    fun readVideos(cursor: Cursor?): ArrayList<MediaItem>?
}

/** The device's pictures, newest first, read as VideoLoader reads videos. */
class ImageMediaLoader(context: Context) : VideoLoader(context) {
    override fun configure(args: Bundle?) {
        // super.configure runs first, so the image uri and arguments replace the ones it sets.
        super.configure(args)
        setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        selectionArgs = arrayOf("image/%")
    }
}

/** Reads a column by name as the type of [default], which it returns for a missing or null column. */
object CursorReader {
    fun read(cursor: Cursor, column: String, default: Any): Any {
        val index = cursor.getColumnIndex(column)
        // A missing column (index -1) and an SQL null both give the default.
        if (index < 0 || cursor.isNull(index)) return default
        // Any default other than Long or Int reads the column as a string.
        return when (default) {
            is Long -> cursor.getLong(index)
            is Int -> cursor.getInt(index)
            else -> cursor.getString(index)
        }
    }
}

/** Before Android Q media files are opened by path (file://), from Q on by MediaStore content uri. */
object StorageMode {
    fun useFileUri(): Boolean = !isAndroidQ()
}
