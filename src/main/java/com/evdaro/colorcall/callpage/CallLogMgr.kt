/*
 * Counts how many times the incoming-call page has been shown, keeping the total in private shared
 * preferences so it lasts across restarts. Callers reach it through a lazily built, process-wide
 * singleton.
 */
package com.evdaro.colorcall.callpage

import android.content.Context
import android.content.SharedPreferences

import com.evdaro.colorcall.video.ring.App

class CallLogMgr private constructor() {
    private val prefs: SharedPreferences =
        App.application.getSharedPreferences("clh_conf", Context.MODE_PRIVATE)

    fun incrementCallPageCount() {
        prefs.edit()
            .putInt("call_pg_cnt", prefs.getInt("call_pg_cnt", 0) + 1)
            .apply()
    }

    companion object {
        private var sInstance: CallLogMgr? = null
        /**
         * Double-checked locking: the outer check skips the lock once the instance exists, and the
         * inner check stops two threads that both passed the outer one from each building an
         * instance.
         */
        val instance: CallLogMgr?
            get() {
                if (CallLogMgr.Companion.sInstance == null) {
                    synchronized(CallLogMgr::class.java) {
                        if (CallLogMgr.Companion.sInstance == null) {
                            CallLogMgr.Companion.setInstance(CallLogMgr())
                        }
                    }
                }

                return CallLogMgr.Companion.sInstance
            }

        private fun setInstance(instance: CallLogMgr) {
            CallLogMgr.Companion.sInstance = instance
        }
    }
}
