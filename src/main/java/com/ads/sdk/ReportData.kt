/*
 * Holds one report entry as a sub-key and its string value.
 */
package com.ads.sdk

data class ReportData (
    val subKey: String,
    val value: String
) {

}
