/*
 * Returns the current process name. It uses the public API on Android P and later, and a reflected
 * ActivityThread call before that.
 */
package com.ads.sdk

import android.app.Application
import android.os.Build
import java.lang.reflect.Method

object ProcessNameUtil {
    /**
     * Looked up once; null when the class or method can't be found.
     */
    private val processMethodLazy by lazy{
        try {
            val clazz = Class.forName("android.app.ActivityThread")
            clazz.getDeclaredMethod("currentProcessName")
        } catch (e: Exception) {
            null
        }

    }

    fun getProcessMethod() :Method?{
        return processMethodLazy
    }

    fun getProcessName(): String {
        var processName: String = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        try {
            val processMethod = getProcessMethod()
            // A null method or result fails the cast, which is caught and leaves the name empty.
            processName = processMethod?.invoke(null) as String
        } catch (ignored: Exception) {
        }
        return processName
    }
}
