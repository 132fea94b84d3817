/*
 * Reads the device's contacts on the IO dispatcher and publishes them as a list split into letter
 * sections. fetchContacts reads phone rows first, then contacts without a phone number, and
 * applies stored RingContact records to them. loadContacts sorts the result with compareWith,
 * groups it by first pinyin letter and posts contacts before state.
 */
package com.ads.sdk

import kotlinx.coroutines.Dispatchers

import android.content.Context
import android.provider.ContactsContract
import android.util.LongSparseArray
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evdaro.colorcall.video.ring.bean.LoadState
import com.evdaro.colorcall.video.ring.bean.RingContact
import kotlinx.coroutines.launch
import org.litepal.LitePal

class ContactListViewModel : BaseViewModel() {

    val state = MutableLiveData(LoadState.INIT)
    val contacts = MutableLiveData<List<ListItem>>(emptyList())

    fun loadContacts(applicationContext: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            // Sorting before grouping matters: the LinkedHashMap keeps insertion order, so letter
            // groups come out a..z and the '#' group, whose contacts sort last, ends the list.
            val queryList = fetchContacts(applicationContext).sortedWith(::compareWith)
            val indexMap = LinkedHashMap<Char, MutableList<RingContact>>()
            queryList.forEach { item ->
                val namePinyin = item.namePinyin
                // The key is the first pinyin char if it is in lowercase a..z and '#' otherwise,
                // so uppercase letters and digits also go to '#'; "zhang" files under 'z'.
                indexMap.getOrPut(
                    key = if (namePinyin.first() in 'a'..'z') {
                        namePinyin.first()
                    } else {
                        '#'
                    },
                ) { arrayListOf() }.add(element = item)
            }
            val list = arrayListOf<ListItem>()
            // Each group emits a ContactSegment header with the uppercased key ('z' -> "Z"),
            // followed by its contacts.
            indexMap.forEach { (char, items) ->
                list.addAll(
                    elements = listOf(
                        ContactSegment(label = char.uppercase()),
                        *items.toTypedArray(),
                    ),
                )
            }
            // postValue is used because this runs off the main thread; contacts is posted first so
            // the list is already queued before COMPLETED is signalled.
            contacts.postValue(list)
            state.postValue(LoadState.COMPLETED)
        }
    }

    /**
     * Names starting with a lowercase letter sort before all others ("bob" before "1x"); when both
     * or neither do, plain String order applies, so "li" comes before "wang".
     */
    private fun compareWith(contact1: RingContact, contact2: RingContact): Int =
        when {
            contact1.namePinyin.first() in 'a'..'z' &&
                contact2.namePinyin.first() !in 'a'..'z' -> -1

            contact2.namePinyin.first() in 'a'..'z' &&
                contact1.namePinyin.first() !in 'a'..'z' -> 1

            else -> contact1.namePinyin.compareTo(other = contact2.namePinyin)
        }

    /**
     * A null cursor from the phone query throws IllegalStateException, so loadContacts posts
     * nothing; the returned list keeps query order.
     */
    private fun fetchContacts(applicationContext: Context): List<RingContact> {
        val idsArray = LongSparseArray<RingContact>()
        val list = arrayListOf<RingContact>()
        applicationContext.contentResolver.query(
            /* uri = */ ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            /* projection = */ arrayOf(
                /* element1 = */ ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                /* element2 = */ ContactsContract.CommonDataKinds.Phone.NUMBER,
                /* element3 = */ ContactsContract.Contacts.DISPLAY_NAME,
            ),
            /* selection = */ null,
            /* selectionArgs = */ null,
            /* sortOrder = */ "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID} ASC",
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val contactId = cursor.getLong(0)
                // Phone rows arrive one per number, sorted by contact id, so only a contact's
                // first number is kept; a missing name gets a fixed placeholder.
                if (idsArray.indexOfKey(/* key = */ contactId) >= 0) {
                    continue
                }
                val phoneNumber = cursor.getString(1)
                val contactName = cursor.getString(2) ?: "（未知）"
                RingContact(
                    contactId = contactId,
                    name = contactName,
                    phoneNumber = phoneNumber,
                ).also {
                    list.add(element = it)
                    idsArray.put(/* key = */ contactId, /* value = */ it)
                }
            }
        } ?: error("phoneNumbers Cursor null")
        // Adds contacts without a phone number, giving them an empty phoneNumber; a null cursor
        // here is simply skipped.
        applicationContext.contentResolver.query(
            /* uri = */ ContactsContract.Contacts.CONTENT_URI,
            /* projection = */ arrayOf(
                /* element1 = */ ContactsContract.Contacts._ID,
                /* element2 = */ ContactsContract.Contacts.DISPLAY_NAME,
            ),
            /* selection = */ "${ContactsContract.Contacts.HAS_PHONE_NUMBER} = 0",
            /* selectionArgs = */ null,
            /* sortOrder = */ "${ContactsContract.Contacts._ID} ASC",
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val contactId = cursor.getLong(0)
                if (idsArray.indexOfKey(/* key = */ contactId) >= 0) {
                    continue
                }
                val contactName = cursor.getString(1) ?: "（未知）"
                RingContact(
                    contactId = contactId,
                    name = contactName,
                    phoneNumber = "",
                ).also {
                    list.add(element = it)
                    idsArray.put(/* key = */ contactId, /* value = */ it)
                }
            }
        }
        // Skips the database read if nothing was found; otherwise each stored RingContact whose
        // contactId matches a fetched contact is passed to that contact's copyValue.
        if (idsArray.size() != 0) {
            LitePal.findAll(RingContact::class.java).forEach { contact ->
                idsArray[contact.contactId]?.copyValue(contact)
            }
        }
        return list
    }
}
