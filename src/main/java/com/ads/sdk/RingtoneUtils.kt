/*
 * Manages ringtones: it registers audio files in the media store, makes them the device default or
 * a contact's ringtone, tracks the current ring id and tells registered listeners about changes.
 * setCurrentRingtone is the main path. It updates the id and settings at once, then on the IO
 * dispatcher extracts audio with MediaSplitter and passes the result to insertRingtoneFile.
 * insertRingtoneFile first asks isRingtoneStored whether the current default already matches; if
 * not, it inserts a media row, copies the bytes and hands the new uri to setDefaultRingtone. The
 * shared listeners list is filled by addListener and read on the main dispatcher by
 * notifyRingtoneChanged.
 */
package com.ads.sdk

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.bean.RingContact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.evdaro.colorcall.video.rainbow.R
import java.io.File

/**
 * 铃声工具类，包含铃声设置、监听、文件保存、状态判断等功能
 */
object RingtoneUtils {

    // 当前铃声ID，默认取自设置
    var currentRingId: String = SettingsStore.instance.videoRingId

    /**
     * 判断指定ID是否为当前系统铃声
     * @param ringId 铃声ID
     * @return 是否为当前铃声
     */
    fun isCurrentRing(ringId: String) = SettingsStore.instance.systemRingtoneUri == ringId

    /**
     * 检查指定标题和路径的铃声是否已保存且有效，无效时删除对应的媒体库记录
     * @param context 上下文
     * @param title 铃声标题
     * @param path 铃声文件路径
     * @return 是否已保存且有效
     */
    private fun isRingtoneStored(context: Context, title: String, path: String): Boolean {
        // The file is checked later to confirm that the stored copy still exists and is non-empty.
        val file = File(path)
        // With no default ringtone set, no row can match it, so the method reports false without
        // querying.
        val defaultUri = RingtoneManager.getActualDefaultRingtoneUri(
            context,
            RingtoneManager.TYPE_RINGTONE
        ) ?: return false
        val contentUri: Uri
        val projection: Array<out String>
        // LIKE with %title% matches any title that contains the given text, such as the
        // "appName-title" titles written by insertRingtoneFile.
        val selection = MediaStore.Audio.Media.TITLE + " like ?"
        val selectionArs = arrayOf("%$title%")
        // On Q and later, rows are matched by title, because DATA is not written there; the
        // descending _ID order puts the newest row first.
        if (isAndroidQ()) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            projection = arrayOf(MediaStore.Audio.Media._ID)
            context.contentResolver.query(
                contentUri, projection, selection, selectionArs, "${MediaStore.Audio.Media._ID} desc"
            )?.use {
                // Only the first (newest) row is compared. For example, a default uri ending in
                // segment 42, a first row id of "42" and a 1000-byte file give true; any mismatch
                // gives false.
                return if (it.moveToFirst()) {
                    val id = it.getString(0)
                    val ret = defaultUri.lastPathSegment == id && file.exists() && file.length() > 0
                    if (!ret) {
                        // This deletes every row the title pattern matches, not just the first
                        // one.
                        context.contentResolver.delete(contentUri, selection, selectionArs)
                    }
                    ret
                } else {
                    false
                }
            }
        } else {
            // Before Q, rows carry the file path in DATA, so the query matches the path exactly;
            // the !! throws if no content uri is found for the path.
            contentUri = MediaStore.Audio.Media.getContentUriForPath(path)!!
            projection = arrayOf(MediaStore.Audio.Media._ID)
            val selectionMatch = "${MediaStore.Audio.Media.DATA}=?"
            context.contentResolver.query(contentUri, projection, selectionMatch, arrayOf(path), null)
                ?.use {
                    return if (it.moveToFirst()) {
                        val id = it.getString(0)
                        val ret = defaultUri.lastPathSegment == id && file.exists() && file.length() > 0
                        if (!ret) {
                            context.contentResolver.delete(contentUri, selectionMatch, arrayOf(path))
                        }
                        ret
                    } else {
                        false
                    }
                }
        }
        // This is reached only when the query returns a null cursor.
        return false
    }

    /**
     * 是否已保存过铃声ID
     */
    fun hasSavedRingId() = SettingsStore.instance.systemRingtoneUri.isNotEmpty()

    /**
     * 是否有当前铃声ID
     */
    fun hasCurrentRingId() = currentRingId.isNotEmpty()

    /**
     * 听铃声变化的监听器列表
     */
    private val listeners = mutableListOf<RingListener>()

    /**
     * 通知所有铃声监听器铃声已变更
     * @param from 原铃声ID
     * @param to 新铃声ID
     * @param contactId 设置铃声的联系人ID（默认联系人为 -1）
     */
    fun notifyRingtoneChanged(from: String = "", to: String, contactId: Long = RingContact.DEFAULT_CONTACT_ID) {
        // Listeners run later on the main thread, so callers return before any callback fires.
        AppScope.scope.launch(Dispatchers.Main) {
            listeners.forEach {
                it.listener(from, to, contactId)
            }
        }
    }

    /**
     * 添加铃声变化监听器
     * @param token 监听器唯一标识
     * @param listener 监听回调
     */
    fun addListener(token: String?, listener: (from: String, to: String, contactId: Long) -> Unit) {
        // Tokens are not checked for uniqueness, so each call appends another entry and a repeated
        // token is called once per entry.
        listeners.add(RingListener(token, listener))
    }

    /**
     * 移除铃声变化监听器
     * @param token 监听器唯一标识
     */
    fun removeListener(token: String) {
        // This removes every entry whose token equals the given one.
        listeners.removeAll { it.token == token }
    }

    /**
     * 设置系统默认铃声
     * @param context 上下文
     * @param uri 铃声Uri
     */
    private fun setDefaultRingtone(context: Context, uri: Uri){
        // Besides the standard default, the uri is mirrored to two extra settings keys; each is
        // written only if it already holds a value.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri)
        context.contentResolver.apply {
            setSystemRingtoneSetting(this, "ringtone2", uri)
            setSystemRingtoneSetting(this, "ringtone_sim2", uri)
        }
    }

    /**
     * 设置联系人专属铃声
     * @param context 上下文
     * @param contactId 联系人ID
     * @param uri 铃声Uri
     * @return 是否设置成功
     */
    private fun setContactRingtone(context: Context, contactId: Long, uri: Uri): Boolean {
        // The uri string goes into CUSTOM_RINGTONE of the contact row whose _ID matches; the
        // result is true only when at least one row was updated.
        val values = ContentValues()
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString())
        return context.contentResolver.update(
                ContactsContract.Contacts.CONTENT_URI,
                values,
                "${ContactsContract.Contacts._ID} = ?",
                arrayOf(contactId.toString())) > 0
    }

    /**
     * 插入铃声文件到媒体库并设置默认铃声
     * @param context 上下文
     * @param file 铃声文件
     * @param title 铃声标题
     * @return 是否插入成功
     */
    fun insertRingtoneFile(context: Context, file: File, title: String): Boolean {
        // The app name prefixes the stored title, giving "appName-title", which the LIKE check in
        // isRingtoneStored later finds.
        val appName = context.getString(R.string.app_name)
        val path = file.absolutePath
        // Returning early when the default already points at a valid row avoids inserting a
        // duplicate entry.
        if (isRingtoneStored(context, title, path)) return true
        val values = ContentValues().apply {

            // An empty title falls back to the file name for both TITLE and DISPLAY_NAME.
            put(MediaStore.Audio.Media.TITLE, if (TextUtils.isEmpty(title)) file.name else "$appName-$title")
            put(MediaStore.Audio.Media.DISPLAY_NAME, if (TextUtils.isEmpty(title)) file.name else "$appName-$title")
            put(MediaStore.Audio.Media.MIME_TYPE, audioMimeType(file))
            put(MediaStore.Audio.Media.IS_RINGTONE, true)
            // On Q and later, the row is inserted as pending and filled by copying bytes; before
            // Q, the row points at the existing file through DATA.
            if (isAndroidQ()) {
                put(MediaStore.Audio.Media.IS_PENDING, 1)
            } else {
                put(MediaStore.Audio.Media.DATA, file.absolutePath)
            }
        }
        if (isAndroidQ()) {
            val audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val resolver = context.contentResolver ?: return false
            val uri = resolver.insert(audioUri, values) ?: return false
            // The file's bytes are copied into the new entry first; then IS_PENDING is cleared,
            // and only after that does the entry become the default.
            resolver.openOutputStream(uri)?.use { out ->
                file.inputStream().use { i ->
                    i.copyTo(out)
                }
                // Clearing values makes the update change only IS_PENDING.
                values.clear()
                values.put(MediaStore.Audio.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
                setDefaultRingtone(context, uri)
                return true
            }
        } else {
            // The !! throws if no content uri is found for this path.
            val audioUri = MediaStore.Audio.Media.getContentUriForPath(file.absolutePath)!!
            val newUri = context.contentResolver.insert(audioUri, values)
            if (newUri != null) {
                setDefaultRingtone(context, newUri)
                return true
            }
        }
        return false
    }

    /**
     * 插入铃声文件到媒体库并设为联系人专属铃声
     * @param context 上下文
     * @param file 铃声文件
     * @param contactId 联系人ID
     * @return 是否插入成功
     */
    fun insertContactRingtoneFile(context: Context, file: File, contactId: Long): Boolean {
        // The title combines package name, contact id and current millis, so package p, contact 15
        // and millis 1000 give "p-15-1000"; each call creates a distinct row.
        val packageName = context.packageName
        val timestamp = System.currentTimeMillis()
        val values = ContentValues().apply {
            put(MediaStore.Audio.Media.TITLE, if (TextUtils.isEmpty(contactId.toString())) "${file.name}_$timestamp" else "$packageName-$contactId-$timestamp")
            put(MediaStore.Audio.Media.DISPLAY_NAME, if (TextUtils.isEmpty(contactId.toString())) "${file.name}_$timestamp" else "$packageName-$contactId-$timestamp")
            put(MediaStore.Audio.Media.MIME_TYPE, audioMimeType(file))
            put(MediaStore.Audio.Media.IS_RINGTONE, true)
            if (isAndroidQ()) {
                put(MediaStore.Audio.Media.IS_PENDING, 1)
            } else {
                put(MediaStore.Audio.Media.DATA, file.absolutePath)
            }
        }
        if (isAndroidQ()) {
            val audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val resolver = context.contentResolver ?: return false
            // Any exception from the insert, copy or update is logged, and the method falls
            // through to return false.
            try {
                val uri = resolver.insert(audioUri, values) ?: return false
                Logger.d("RingtoneSettingUtils", "insert uri ::: $uri")
                resolver.openOutputStream(uri)?.use { out ->
                    Logger.d("RingtoneSettingUtils", "ringtone file path ::: ${file.path}")
                    file.inputStream().use { i ->
                        i.copyTo(out)
                    }
                    values.clear()
                    values.put(MediaStore.Audio.Media.IS_PENDING, 0)
                    resolver.update(uri, values, null, null)
                    // The return value reflects the media insert; whether a contact row was
                    // actually updated is not reported.
                    setContactRingtone(context, contactId, uri)
                    return true
                }
            } catch (e: Exception) {
                Logger.e("RingtoneSettingUtils", "setting ringtone exception ::: ", e)
            }
        } else {
            val audioUri = MediaStore.Audio.Media.getContentUriForPath(file.absolutePath)!!
            try {
                val newUri = context.contentResolver.insert(audioUri, values)
                if (newUri != null) {
                    setContactRingtone(context, contactId, newUri)
                    return true
                }
            } catch (e: Exception) {
                Logger.e("RingtoneSettingUtils", "setting ringtone exception(<Q) ::: ", e)
            }
        }
        return false
    }

    /** The media store takes no wildcard type: the file's own, by its extension (mp3 when unknown). */
    private fun audioMimeType(file: File) =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "audio/mpeg"

    /**
     * The method writes only when the key already holds a non-empty value; exceptions from the
     * write are printed and yield false, and true means the write completed.
     */
    private fun setSystemRingtoneSetting(
        resolver: ContentResolver,
        key: String,
        uri: Uri
    ): Boolean {
        if (TextUtils.isEmpty(Settings.System.getString(resolver, key))) {
            return false
        }
        try {
            Settings.System.putString(resolver, key, uri.toString())
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 设置当前铃声ID，并异步保存铃声文件
     * @param id 铃声ID
     * @param path 铃声文件路径
     */
    fun setCurrentRingtone(id: String, path: String) {
        // The previous id is captured before it is overwritten, so listeners receive it as from.
        val current = currentRingId
        currentRingId = id
        MainConfig.defaultVideoPath = path
        // Extraction and registration run on IO after this method returns, so the settings and the
        // notification below happen first.
        AppScope.scope.launch(Dispatchers.IO) {
            // A null result from splitMedia skips the insert; the id is used as the title, and the
            // insert's result is not checked.
            MediaSplitter.splitMedia(path, "audio")?.let {
                insertRingtoneFile(App.application, File(it), id)
            }
        }
        // Saving the id here keeps currentRingId's initial value in step on the next start, and
        // the call-show switch is turned on with it.
        SettingsStore.instance.videoRingId = id
        SettingsStore.instance.isCallShowSwitch = true
        // Listeners receive the previous id as from, and the default contact's id.
        notifyRingtoneChanged(current, id, RingContact.DEFAULT_CONTACT_ID)
    }
}
