/*
 * Gson-mapped package settings; every field has a default, so absent keys keep their defaults.
 */
package com.ads.sdk

import com.google.gson.annotations.SerializedName

data class PkgConfig(
    @SerializedName("agreeButton")
    var agreeButton: Boolean = true,
    @SerializedName("complainContact")
    var complainContact: ComplainContact? = null
)
