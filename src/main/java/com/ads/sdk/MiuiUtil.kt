package com.ads.sdk

/** Xiaomi's MIUI: its version property is set only there. */
object MiuiUtil {
    /**
     * Any non-empty version name counts as MIUI, whatever its value.
     */
    fun isMiui(): Boolean = VendorSettingsLauncher.getMiuiVersionName().isNotEmpty()
}
