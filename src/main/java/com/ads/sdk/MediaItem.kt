package com.ads.sdk

import android.net.Uri

/** One picture or video of MediaStore, as the media picker lists it. */
class MediaItem(
    val mediaId: Long,
    mediaPath: String,
    val mediaName: String,
    val mediaSize: Long,
    val mediaType: String,
    val mediaAddTime: Long,
    val mediaWidth: Int,
    val mediaHeight: Int,
    val mediaDuration: Long,
    val mediaUri: Uri,
) {
    /**
     * Starts as mediaPath and changes only through updatePath; mediaUri stays as given.
     */
    var path: String = mediaPath
        private set

    /** The name of the folder holding the file: the picker's folder filter. */
    var folderName: String = ""

    /** A new path (e.g. a cropped copy); null keeps the current one. */
    fun updatePath(newPath: String?) {
        path = newPath ?: path
    }
}

/** A folder of the picker's popup; id "all" stands for every folder. */
data class FolderInfo(val id: String, val name: String)

/**
 * The folder popup is a plain ListPopupWindow.
 */
typealias FolderPopup = androidx.appcompat.widget.ListPopupWindow
