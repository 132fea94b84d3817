package com.ads.sdk

/** The app-wide event MainActivity subscribes to. */
class AppEvent
