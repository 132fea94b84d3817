package com.evdaro.colorcall.video.ring.ui

import androidx.fragment.app.Fragment

/** The xiao-man (ad campaign) tab; ads are off in this build, so it hosts nothing. */
class MyCampaignFragment : Fragment()
