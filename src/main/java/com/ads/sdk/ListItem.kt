package com.ads.sdk

/** A row of the contact list: a contact or a section header. */
interface ListItem
