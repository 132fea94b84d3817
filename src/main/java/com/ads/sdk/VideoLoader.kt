/*
 * Queries MediaStore's external video collection through a CursorLoader and turns the rows into
 * MediaItem objects. configure must run before loading: it sets the URI, projection, a MIME LIKE
 * filter and newest-first order, and readVideos later reuses that URI to build content Uris.
 * readVideos walks the cursor, skips rows that isAllowedPath rejects and fills in each item,
 * including its parent folder name.
 */
package com.ads.sdk

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import androidx.loader.content.CursorLoader
import java.io.File

open class VideoLoader(context: Context) : CursorLoader(context), MediaLoader {

    private val projection: Array<String> = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.TITLE,
        MediaStore.MediaColumns.DATE_ADDED,
        MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.WIDTH,
        MediaStore.MediaColumns.HEIGHT,
    )
    /**
     * Bound to the LIKE placeholder, "video/%" matches any MIME type that starts with "video/",
     * such as video/mp4.
     */
    private val mimeArgs: Array<String> = arrayOf("video/%")

    private val excludePaths = arrayOf<String>()

    /**
     * Below API 29 an empty path is rejected; at any API level, a path that contains an
     * excludePaths entry is rejected.
     */
    private fun isAllowedPath(filePath: String): Boolean {
        // 低于 API 29 时路径为空不允许
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (TextUtils.isEmpty(filePath)) return false
        }
        for (exclude in excludePaths) {
            if (filePath.contains(exclude)) {
                return false
            }
        }
        return true
    }

    override fun loader(): CursorLoader {
        return this
    }

    override fun configure(args: Bundle?) {
        setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        setProjection(projection)
        setSelection("${MediaStore.MediaColumns.MIME_TYPE} LIKE ? ")
        setSelectionArgs(mimeArgs)
        setSortOrder("${MediaStore.Files.FileColumns.DATE_ADDED} DESC")
    }

    override fun readVideos(cursor: Cursor?): ArrayList<MediaItem>? {
        // A null cursor gives null rather than an empty list.
        if (cursor == null) {
            return null
        }
        val items = ArrayList<MediaItem>()
        while (cursor.moveToNext()) {
            // Each `as` cast throws ClassCastException if CursorReader.read returns a value of
            // another type.
            val id: Long = CursorReader.read(cursor, MediaStore.MediaColumns._ID, 0L) as Long
            val path: String = CursorReader.read(cursor, MediaStore.MediaColumns.DATA, "").toString()
            if (!isAllowedPath(path)) continue
            // Either a file Uri built from the DATA path, or the configured collection URI with
            // the row id appended.
            val contentUri =
                if (StorageMode.useFileUri())
                    Uri.fromFile(File(path))
                else
                    ContentUris.withAppendedId(uri, id)

            val name: String = CursorReader.read(cursor, MediaStore.MediaColumns.TITLE, "") as String
            val size: Long = CursorReader.read(cursor, MediaStore.MediaColumns.SIZE, 0L) as Long
            val mediaType: String = CursorReader.read(cursor, MediaStore.MediaColumns.MIME_TYPE, "") as String
            val dateAdd: Long =
                CursorReader.read(cursor, MediaStore.MediaColumns.DATE_ADDED, 0L) as Long
            val width: Int = CursorReader.read(cursor, MediaStore.MediaColumns.WIDTH, 0) as Int
            val height: Int = CursorReader.read(cursor, MediaStore.MediaColumns.HEIGHT, 0) as Int
            val item =
                MediaItem(
                    mediaId = id,
                    mediaPath = path,
                    mediaName = name,
                    mediaSize = size,
                    mediaType = mediaType,
                    mediaAddTime = dateAdd,
                    mediaWidth = width,
                    mediaHeight = height,
                    mediaDuration = 0L,
                    mediaUri = contentUri,
                )
            // This is the parent directory name, e.g. "Camera" for ".../DCIM/Camera/a.mp4", and it
            // is empty when the path has no parent.
            item.folderName = File(path).parentFile?.name ?: ""
            items.add(item)
        }
        return items
    }
}
