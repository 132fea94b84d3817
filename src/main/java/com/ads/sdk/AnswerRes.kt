package com.ads.sdk

import androidx.annotation.DrawableRes

/** One answer style of the call page: its reject and answer buttons. */
data class AnswerRes(@DrawableRes val rejectRes: Int, @DrawableRes val answerRes: Int, var selected: Boolean)
