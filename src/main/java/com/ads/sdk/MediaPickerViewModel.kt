package com.ads.sdk

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The media picker's videos or pictures and their folders ("all" first), read from MediaStore. */
class MediaPickerViewModel : ViewModel() {
    val folders = MutableLiveData<List<FolderInfo>>()
    val medias = MutableLiveData<List<MediaItem>>()
    private var all: List<MediaItem> = emptyList()

    fun loadVideo(context: Context) = load(VideoLoader(context))

    fun loadImage(context: Context) = load(ImageMediaLoader(context))

    /** Shows the media of one folder, or all of them. */
    fun selectFolder(folder: FolderInfo) {
        // Matches by folder name, as each FolderInfo id holds one.
        medias.value = if (folder.id == ALL) all else all.filter { it.folderName == folder.id }
    }

    /** The loader is made on the main thread (its content observer needs a looper) and queries on IO. */
    private fun load(loader: MediaLoader) {
        loader.configure(null)
        viewModelScope.launch {
            val items = withContext(Dispatchers.IO) {
                // use closes the cursor; a null cursor or result gives an empty list.
                loader.loader().loadInBackground()?.use { loader.readVideos(it) }.orEmpty()
            }
            // all is set before folders post, since a folder choice reads it.
            all = items
            // The all entry comes first with no name; each folder appears once, in the order first
            // met.
            folders.value = listOf(FolderInfo(ALL, "")) + items.map { it.folderName }.distinct().map { FolderInfo(it, it) }
        }
    }

    private companion object {
        const val ALL = "all"
    }
}
