package com.ads.sdk

/**
 * 推送配置
 * @property appKey String
 * @property messageSecret String
 * @property pushMessageHandler PushListener?
 */
data class PushConfig constructor(val appKey: String,
                                  val messageSecret: String,
                                  val pushMessageHandler: PushListener?
)
