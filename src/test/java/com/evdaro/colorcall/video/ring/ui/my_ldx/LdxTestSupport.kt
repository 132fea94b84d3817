package com.evdaro.colorcall.video.ring.ui.my_ldx

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import android.telecom.TelecomManager
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.ads.sdk.BaseActivity
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * A content provider over an in-memory SQLite database, standing in for the contacts provider and
 * MediaStore: each uri path is a table (an id at the end picks a row), its columns made as they are
 * named; a row's file is written to memory.
 */
class TableProvider : ContentProvider() {
    /**
     * In-memory database; its tables and rows are gone once shutdown closes it. Each provider
     * instance holds its own.
     */
    private val db = SQLiteDatabase.create(null)

    override fun onCreate() = true

    /**
     * Digit-only segments are ids, not table names. For example, "contacts/5" reads the table
     * "contacts", and "external/video/media" reads "external_video_media".
     */
    private fun table(uri: Uri) = uri.pathSegments.filterNot { s -> s.all(Char::isDigit) }.joinToString("_")

    private fun where(uri: Uri, selection: String?): String? {
        // An id at the end of the path is ANDed with the caller's selection. For example,
        // "contacts/5" with "name = ?" gives "_id = 5 AND (name = ?)".
        val id = uri.lastPathSegment?.takeIf { it.all(Char::isDigit) } ?: return selection
        return "_id = $id" + (selection?.let { " AND ($it)" } ?: "")
    }

    /**
     * Any name a query or write uses becomes a column on first sight, typeless, so no call fails
     * for an unknown column. distinct() stops one call from adding the same column twice.
     */
    private fun ensure(table: String, columns: Collection<String>): String {
        db.execSQL("CREATE TABLE IF NOT EXISTS $table (_id INTEGER PRIMARY KEY AUTOINCREMENT)")
        val have = db.rawQuery("PRAGMA table_info($table)", null).use { c -> buildSet { while (c.moveToNext()) add(c.getString(1)) } }
        columns.distinct().filter { it !in have }.forEach { db.execSQL("ALTER TABLE $table ADD COLUMN $it") }
        return table
    }

    /**
     * Takes the word right before =, <, >, ! or LIKE. For example, "_id = ? AND title like ?"
     * yields _id and title, so columns named only in a selection exist before the query runs.
     */
    private val compared = Regex("""(\w+)\s*(?:[=<>!]|like\b)""", RegexOption.IGNORE_CASE)

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        // With a null projection, only the columns named in the selection are made.
        val columns = projection.orEmpty().toList() + compared.findAll(selection.orEmpty()).map { it.groupValues[1] }
        return db.query(ensure(table(uri), columns), projection, where(uri, selection), args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentUris.withAppendedId(uri, db.insert(ensure(table(uri), values!!.keySet()), null, values))
        // Lets openOutputStream on the new row's uri succeed by writing to a byte buffer in
        // memory.
        shadowOf(context!!.contentResolver).registerOutputStreamSupplier(row) { ByteArrayOutputStream() }
        return row
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) =
        db.update(ensure(table(uri), values!!.keySet()), values, where(uri, selection), args)

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) =
        db.delete(ensure(table(uri), emptyList()), where(uri, selection), args)

    override fun getType(uri: Uri): String? = null

    override fun shutdown() = db.close()
}

/** The device's contacts and videos, as the test makes them. */
class Device {
    private val app = App.application
    private val resolver = app.contentResolver

    /**
     * One provider per authority, so contacts and media rows live in separate databases.
     */
    private val providers = listOf(ContactsContract.AUTHORITY, MediaStore.AUTHORITY)
        .map { Robolectric.setupContentProvider(TableProvider::class.java, it) }

    fun close() = providers.forEach { it.shutdown() }

    /** A contact; without a number it is only in the contacts table. */
    fun contact(id: Long, name: String, number: String? = null) {
        resolver.insert(ContactsContract.Contacts.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.Contacts._ID, id)
            put(ContactsContract.Contacts.DISPLAY_NAME, name)
            put(ContactsContract.Contacts.HAS_PHONE_NUMBER, if (number == null) 0 else 1)
            // Makes the column exist and read as null until something updates it.
            putNull(ContactsContract.Contacts.CUSTOM_RINGTONE)
        })
        if (number != null) resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id)
            put(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
            put(ContactsContract.Contacts.DISPLAY_NAME, name)
        })
    }

    fun customRingtone(id: Long): String? = resolver.query(
        ContactsContract.Contacts.CONTENT_URI, arrayOf(ContactsContract.Contacts.CUSTOM_RINGTONE), "_id = ?", arrayOf("$id"), null
    )!!.use { it.moveToFirst(); it.getString(0) }

    /** A video added at [added] (seconds); with an audio track MediaExtractor can split out. */
    fun video(path: String, added: Long) {
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, path)
            put(MediaStore.MediaColumns.TITLE, File(path).nameWithoutExtension)
            put(MediaStore.MediaColumns.SIZE, 1024L)
            put(MediaStore.MediaColumns.DATE_ADDED, added)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            put(MediaStore.MediaColumns.WIDTH, 720)
            put(MediaStore.MediaColumns.HEIGHT, 1280)
        })
        // One second of stereo AAC (KEY_DURATION is in microseconds). The 48 sample bytes fit
        // within the 64-byte max input size.
        val audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2).apply {
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64)
            setLong(MediaFormat.KEY_DURATION, 1_000_000)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, ByteArray(48) { it.toByte() })
    }

    /** Everything PermissionManager lists, the default dialer only when [dialer]. */
    fun grantAll(dialer: Boolean = true) {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        )
        // Leaving the dialer out lets a test keep the default-dialer item missing.
        if (dialer) shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
    }
}

/**
 * The Mine navigation (nav_mine) in a host activity, started at [start]. PreViewContentFragment
 * is replaced by an empty fragment here.
 */
class MineNav(start: Int) {
    val controller: ActivityController<BaseActivity> = Robolectric.buildActivity(BaseActivity::class.java).setup()
    val activity: BaseActivity get() = controller.get()
    private val host = NavHostFragment()
    val nav get() = host.navController

    init {
        // Made primary so the host's child fragments get Back and show up as current.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        nav.graph = nav.navInflater.inflate(R.xml.nav_mine).apply {
            (findNode(R.id.preViewContentFragment) as FragmentNavigator.Destination).setClassName(Fragment::class.java.name)
            setStartDestination(start)
        }
        // Runs the pending navigation, so current is the start destination when init ends.
        idle()
    }

    /**
     * NavHostFragment marks the shown destination as its primary child.
     */
    val current: Fragment get() = host.childFragmentManager.primaryNavigationFragment!!

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
