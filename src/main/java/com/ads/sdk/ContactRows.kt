package com.ads.sdk

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.bean.RingContact

/** A section header of the contact list: the letter ("A".."Z" or "#") of the contacts below it. */
class ContactSegment(val label: String) : ListItem

/** A contact row: name, number and whether a call show or ring is set for the contact. */
class RingContactViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(ItemRingContactBinding.inflate(inflater, parent, false).root) {
    private val binding = ItemRingContactBinding.bind(itemView)

    fun bind(contact: RingContact, click: (RingContact) -> Unit) {
        binding.contactName.text = contact.name
        binding.contactPhone.text = contact.phoneNumber
        binding.contactState.setText(if (contact.isRingOrVideoSet) R.string.ldx_contact_set else R.string.ldx_contact_unset)
        itemView.setOnClickListener { click(contact) }
    }
}

class SegmentViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(ItemContactSegmentBinding.inflate(inflater, parent, false).root) {
    fun bind(segment: ContactSegment) {
        ItemContactSegmentBinding.bind(itemView).segmentLabel.text = segment.label
    }
}
