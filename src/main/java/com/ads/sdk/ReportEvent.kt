package com.ads.sdk

/** One report event as ReportDbHelper stores it: its row id, key, time and extra values (or null). */
class ReportEvent(val id: Long, val eventKey: String, val eventTimestamp: Long, val extras: Map<String, Any?>?)
