package com.evdaro.colorcall.video.ring.ui.preview

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.bean.RingContact
import java.io.Serializable

class PreViewNavTabs {

    companion object FACTORY {
        /** To the online picker of videos (isVideo) or rings for the contact. */
        fun actionTo(isVideo: Boolean, contact: RingContact): NavDirections {
            return NavTab(isVideo, contact)
        }

        /** To the contact's preview (the default contact's plays the default video when isVideo). */
        fun toContactPreview(isVideo: Boolean, contact: RingContact): NavDirections =
            NavTab(isVideo, contact, R.id.to_contact_preview)
    }

    /** Both preview destinations take the same arguments (ContactArgs); only the action differs. */
    data class NavTab(val isVideo: Boolean, val contact: RingContact, override val actionId: Int = R.id.nav_tab) : NavDirections {
        override val arguments: Bundle get() {
            val arguments = Bundle()
            // Keys "isVideo" and "contact" must match the argument names read by navArgs on the
            // destination.
            arguments.putBoolean("isVideo", isVideo)
            // RingContact must be Parcelable or Serializable; Parcelable is preferred when both
            // apply.
            if (Parcelable::class.java.isAssignableFrom(RingContact::class.java)) {
                arguments.putParcelable("contact", contact as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(RingContact::class.java)) {
                arguments.putSerializable("contact", contact as Serializable)
            } else {
                // Thrown on every call if RingContact implements neither interface, not at build
                // time.
                throw UnsupportedOperationException(
                    RingContact::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            return arguments
        }
    }

}
