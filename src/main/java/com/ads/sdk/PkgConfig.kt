package com.ads.sdk

/**
 * agreeButton defaults to true when the JSON key is absent.
 */
data class PkgConfig(
    @JsonKey("agreeButton")
    var agreeButton: Boolean = true,
    @JsonKey("complainContact")
    var complainContact: ComplainContact? = null
)
