package com.ads.sdk

/** Where an ad would be shown. */
enum class AdPosition {
    XIAO_MAN_TAB,
    SET_REWARD,
    WALL_PAPER_REWARD
}
