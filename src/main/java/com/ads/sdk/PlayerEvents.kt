package com.ads.sdk

/** Posted on EventBus when the user taps a playing feed video. */
class PlayStateClickEvent

/** Posted on EventBus when a feed or preview video stops, with how long it played, in ms. */
class VideoPlayTimeEvent(val playTime: Long)

/** The feed's call-show preview opened (true) or closed (false). */
class PreviewModeEvent(val isPreview: Boolean)
