package com.ads.sdk

import android.Manifest
import com.evdaro.colorcall.callpage.permission.PermissionsUtil

/** Which permission a guide is about: "pp" the phone permissions, else "cp" the contacts. */
object RegionConfig {
    /**
     * Phone permissions are checked first; "" when both kinds are granted.
     */
    fun region(): String =
        if (!PermissionsUtil.hasPermissions(*PermissionsUtil.getRequiredPermissions())) "pp"
        else if (!PermissionsUtil.hasPermissions(Manifest.permission.READ_CONTACTS)) "cp" else ""
}

/** The "show on lock screen" permission exists only in MIUI's security centre. */
object LockScreenPermission {
    fun isRequired(): Boolean = MiuiUtil.isMiui()
}
