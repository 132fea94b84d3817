package com.ads.sdk

/**
 * Each event is a category and a name passed to reportEvent, paired with "show" for pages and
 * "click" for buttons.
 */
object EventTracker {
    /**
     * The source is appended raw, so each distinct source value yields a separate event name, for
     * example "category_sub_tab_new" for "new".
     */
    fun trackCategorySubTabShow(source: String) = reportEvent(ReportData("page", "category_sub_tab_$source"), "show")
    fun trackCategoryTabShow() = reportEvent(ReportData("page", "category_tab_show"), "show")
    fun trackCategorySubTabVideoClick(source: String) = reportEvent(ReportData("btn", "category_sub_tab_video_$source"), "click")
    fun trackChooseLocalClick() = reportEvent(ReportData("btn", "choose_local"), "click")
    fun trackChooseNetClick() = reportEvent(ReportData("btn", "choose_net"), "click")
    fun trackContactSetClick() = reportEvent(ReportData("btn", "contact_set"), "click")
    fun trackCusTabShow() = reportEvent(ReportData("page", "cus_tab_show"), "show")
    fun trackDefaultRingClick() = reportEvent(ReportData("btn", "default_ring"), "click")
    fun trackDefaultVideoClick() = reportEvent(ReportData("btn", "default_video"), "click")
    fun trackSetVideoClick() = reportEvent(ReportData("btn", "set_video_click"), "click")
    fun trackRingSubTabShow(source: String) = reportEvent(ReportData("page", "ring_sub_tab_$source"), "show")
    fun trackRingTabShow() = reportEvent(ReportData("page", "ring_tab_show"), "show")
}
