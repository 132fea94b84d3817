package com.evdaro.colorcall.video.ring.ui.home.wallpager

import androidx.fragment.app.Fragment

/** MainActivity's wallpaper tab (not among the shown tabs). */
class WallPagerFragment : Fragment()
