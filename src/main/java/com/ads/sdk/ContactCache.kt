package com.ads.sdk

import android.net.Uri
import android.provider.ContactsContract
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.bean.RingContact
import org.litepal.LitePal

/**
 * Who is calling: the contact of a number through ContactsContract.PhoneLookup, with its stored
 * video and ring settings.
 */
object ContactCache {
    class Entry(val contact: RingContact, val photoUri: String?)

    fun lookup(number: String): Entry? {
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        val projection = arrayOf(
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup.PHOTO_URI
        )
        return try {
            App.application.contentResolver.query(uri, projection, null, null, null)?.use { c ->
                if (!c.moveToFirst()) return null
                val id = c.getLong(0)
                val contact = RingContact(id, c.getString(1) ?: "", number)
                contact.reload()
                Entry(contact, c.getString(2))
            }
        } catch (e: SecurityException) {
            null
        }
    }

    /** Looks the number up off the main thread; found gives the name and photo, else notFound. */
    fun fetchCallerInfo(number: String, found: (name: String?, photoUri: String?) -> Unit, notFound: () -> Unit) {
        Thread {
            val entry = lookup(number)
            if (entry != null) found(entry.contact.name, entry.photoUri) else notFound()
        }.start()
    }
}
