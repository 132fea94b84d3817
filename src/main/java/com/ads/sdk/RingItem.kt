package com.ads.sdk

/** A row of a ring list: a ringtone, an ad or the footer. */
interface RingItem
