package com.ads.sdk

import android.content.Context
import com.evdaro.colorcall.video.rainbow.R
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Opens the app's WeChat mini-program (service and feedback); false when WeChat is missing or refuses. */
object AppletLauncher {
    fun open(context: Context): Boolean {
        val api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_id), false)
        if (!api.isWXAppInstalled) return false
        return api.sendReq(WXLaunchMiniProgram.Req().apply {
            userName = context.getString(R.string.wx_applet_id)
            miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        })
    }
}
