/*
 * Answers or ends the current phone call by trying a chain of platform routes in turn and stopping
 * at the first that reports success. Both public entry points act on App.application: answering
 * goes through answerCall and then handleCallKey(1), and ending goes through endCall,
 * endCallViaTelephonyService and handleCallKey(0). On API 23 and above, each path hands off to
 * TelecomCompat at once. The reflection, key-event and headset-plug routes cover the SDK levels
 * that fall through. The only shared state is the listener field, which is set before a call is
 * ended.
 */
package com.ads.sdk

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.session.MediaSessionManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import com.evdaro.colorcall.callpage.CallInfo
import com.evdaro.colorcall.callpage.permission.NotificationListener
import com.evdaro.colorcall.video.ring.App
import java.io.IOException

object CallUtils {
    private val TAG: String = CallUtils::class.java.simpleName

    /**
     * Holds the CallInfo passed to endCallWithListener; it is null until then, or when null is
     * passed.
     */
    var listener: CallInfo? = null

    @JvmStatic
    fun answerCallFromApp() {
        CallUtils.answerCall(App.application)
    }

    /**
     * Stores listenerInfo first and then ends the call, so the field already holds it while
     * endCall runs.
     */
    @JvmStatic
    fun endCallWithListener(listenerInfo: CallInfo?) {
        CallUtils.listener = listenerInfo
        CallUtils.endCall()
    }

    /**
     * Answers a ringing call by returning as soon as one route reports success; on API 23 or above
     * it delegates to TelecomCompat and tries nothing else.
     */
    private fun answerCall(context: Context) {
        if (Build.VERSION.SDK_INT >= 23) {
            TelecomCompat.answerCall()
            return
        }
        // This route requires the ANSWER_PHONE_CALLS permission and a call in progress before
        // acceptRingingCall is used.
        if (Build.VERSION.SDK_INT > 26 &&
            context.checkSelfPermission(
                "android.permission.ANSWER_PHONE_CALLS"
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            if (telecomManager.isInCall) {
                telecomManager.acceptRingingCall()
                return
            }
        }
        if (CallUtils.handleCallKey(1)) {
            return
        }
        // A headset-plug broadcast is sent only when DeviceCompat asks for it and no wired headset
        // is actually plugged in.
        var needsHeadsetPlugEvent = DeviceCompat.isHeadsetRoutingNeeded
        if (needsHeadsetPlugEvent &&
            (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isWiredHeadsetOn
        ) {
            needsHeadsetPlugEvent = false
        }
        if (needsHeadsetPlugEvent) {
            CallUtils.sendHeadsetPlug(false)
        }
        // Simulates a press of the headset hook key with the input shell command. If starting that
        // process throws IOException, the same press is sent as ordered MEDIA_BUTTON down and up
        // broadcasts, limited to holders of CALL_PRIVILEGED.
        try {
            Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_HEADSETHOOK)
        } catch (e: IOException) {
            val downIntent = Intent("android.intent.action.MEDIA_BUTTON")
                .putExtra("android.intent.extra.KEY_EVENT", KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK))
            val upIntent = Intent("android.intent.action.MEDIA_BUTTON")
                .putExtra("android.intent.extra.KEY_EVENT", KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK))
            context.sendOrderedBroadcast(downIntent, "android.permission.CALL_PRIVILEGED")
            context.sendOrderedBroadcast(upIntent, "android.permission.CALL_PRIVILEGED")
        } finally {
            if (needsHeadsetPlugEvent) {
                CallUtils.sendHeadsetPlug(false)
            }
        }
    }

    /**
     * Broadcasts a HEADSET_PLUG event to dynamically registered receivers only, with state 1 for
     * connected and 0 for unplugged. Any exception from sending is swallowed.
     */
    private fun sendHeadsetPlug(connected: Boolean) {
        val intent = Intent("android.intent.action.HEADSET_PLUG")
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY)
        intent.putExtra("state", if (connected) 1 else 0)
        intent.putExtra("name", "mysms")
        try {
            App.application.sendOrderedBroadcast(intent, null)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true when the call was ended. From API 28 it first uses TelecomManager.endCall,
     * which counts only if READ_PHONE_STATE is granted, a call is in progress and endCall returns
     * true; otherwise it falls through to the reflective route.
     */
    private fun endCallViaTelephonyService(): Boolean {
        if (Build.VERSION.SDK_INT >= 28) {
            val telecomManger = App.application.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            if (ContextCompat.checkSelfPermission(App.application, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED &&
                telecomManger.isInCall && telecomManger.endCall()
            ) {
                return true
            }
        }
        // Fallback: fetch the phone binder through the hidden ServiceManager API
        try {
            val iTelephonyClass = Class.forName("com.bx.adsdk.r80")
            val iTelephonyStubClass = iTelephonyClass.classes[0]
            val serviceManagerClass = Class.forName("android.os.ServiceManager")
            val serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative")
            val getService = serviceManagerClass.getMethod("getService", String::class.java)
            val tempInterfaceMethod = serviceManagerNativeClass.getMethod(
                "asInterface",
                IBinder::class.java
            )
            // A local Binder with a null interface is passed to ServiceManagerNative.asInterface
            // to get an object on which getService can be invoked.
            val tempBinder = Binder()
            tempBinder.attachInterface(null, "fake")
            val serviceManagerObject = tempInterfaceMethod.invoke(null, tempBinder)
            val retbinder = getService.invoke(serviceManagerObject, "phone") as IBinder
            val serviceMethod = iTelephonyStubClass.getMethod(
                "asInterface",
                IBinder::class.java
            )
            val itelephonyObject = serviceMethod.invoke(null, retbinder)
            val endCall = iTelephonyClass.getMethod("endCall")
            endCall.invoke(itelephonyObject)
            // Any exception in the reflective chain lands in the empty catch and yields false, so
            // endCall moves on to its next route.
            return true
        } catch (e: Exception) {
        }
        return false
    }

    // type 0 ends the call, type 1 answers it
    private fun handleCallKey(type: Int): Boolean {
        // Returns true once a route for the requested action reports success. It returns false for
        // any other type value or when every route fails.
        val context: Context = App.application
        when (type) {
            0 -> {
                // Calls an endCall method on the TelephonyManager instance through reflection; a
                // missing method or any invocation error returns false.
                try {
                    val telephonyManager =
                        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val telephonyClass = telephonyManager.javaClass
                    val endCallMethod = telephonyClass.getMethod("endCall")
                    endCallMethod.isAccessible = true
                    endCallMethod.invoke(telephonyManager)
                    return true
                } catch (e: Exception) {
                    return false
                }
            }
            1 -> {
                if (Build.VERSION.SDK_INT >= 26 && context.checkSelfPermission(
                        Manifest.permission.ANSWER_PHONE_CALLS
                    ) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    val telecomManager =
                        context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                    telecomManager.acceptRingingCall()
                    return true
                }
                // On API 23 to 25, with the notification listener enabled, the active media
                // sessions are scanned. A headset-hook down/up pair goes to the session owned by
                // the telecom package, and errors fall through to the next branch.
                if (Build.VERSION.SDK_INT in 23..25 && NotificationPermissionUtil.isNotificationListenerEnabled()) {
                    val mediaSessionManager = App.application
                        .getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
                    try {
                        for (mediaController in mediaSessionManager.getActiveSessions(
                            ComponentName(
                                App.application,
                                NotificationListener::class.java
                            )
                        )) {
                            if (mediaController.packageName == "com.android.server.telecom") {
                                mediaController.dispatchMediaButtonEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK))
                                mediaController.dispatchMediaButtonEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK))
                                return true
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                // Below API 23, an HTC device without a wired headset gets an unplugged
                // HEADSET_PLUG broadcast. Otherwise the hook key is pressed by shell, with
                // MEDIA_BUTTON broadcasts as the fallback, and true is returned.
                if (Build.VERSION.SDK_INT < 23) {
                    try {
                        if (Build.MANUFACTURER.equals("HTC", ignoreCase = true)) {
                            val audioManager =
                                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                            if (!audioManager.isWiredHeadsetOn) {
                                val headsetEvent = Intent("android.intent.action.HEADSET_PLUG")
                                headsetEvent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY)
                                headsetEvent.putExtra("state", 0)
                                headsetEvent.putExtra("name", "Orasi")
                                try {
                                    context.sendOrderedBroadcast(headsetEvent, null)
                                    return true
                                } catch (e: Exception) {
                                }
                            }
                        }
                        Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_HEADSETHOOK)
                    } catch (ex: java.lang.Exception) {
                        val downIntent = Intent("android.intent.action.MEDIA_BUTTON").putExtra(
                            "android.intent.extra.KEY_EVENT",
                            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)
                        )
                        val upIntent = Intent("android.intent.action.MEDIA_BUTTON").putExtra(
                            "android.intent.extra.KEY_EVENT",
                            KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)
                        )
                        context.sendOrderedBroadcast(downIntent, "android.permission.CALL_PRIVILEGED")
                        context.sendOrderedBroadcast(upIntent, "android.permission.CALL_PRIVILEGED")
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Ends the current call by trying routes in order and stopping at the first success; on API 23
     * or above only TelecomCompat.endCall is used.
     */
    private fun endCall() {
        if (Build.VERSION.SDK_INT >= 23) {
            TelecomCompat.endCall()
            return
        }
        if (CallUtils.endCallViaTelephonyService()) {
            return
        }
        if (CallUtils.handleCallKey(0)) {
            return
        }
        // As the last route, the declared getITelephony method is opened by reflection and its
        // result is cast to ITelephony. Any failure goes to ErrorLogger.report instead of being
        // thrown.
        try {
            val telephonyManager = App.application
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val telephonyClass = Class.forName(telephonyManager.javaClass.getName())
            val getITelephonyMethod = telephonyClass.getDeclaredMethod("getITelephony")
            getITelephonyMethod.isAccessible = true
            val iTelephonyObject = getITelephonyMethod.invoke(telephonyManager) as ITelephony
            iTelephonyObject.endCall()
        } catch (e: java.lang.Exception) {
            ErrorLogger.report()
        }
    }
}
