/*
 * Reports UI analytics events. Each function builds a ReportData from a kind ("page" or "btn") and
 * an event name, then calls report with "show" for pages or "click" for buttons. The object holds
 * no state, and instance returns the object itself.
 */
package com.ads.sdk

object EventTracker {
    val instance: EventTracker get() = this

    /**
     * Functions that take a source append it to the name, so trackCategorySubTabShow("music")
     * reports the name "category_sub_tab_music".
     */
    fun trackCategorySubTabShow(source: String) = ReportData("page", "category_sub_tab_$source").report("show")
    fun trackCategoryTabShow() = ReportData("page", "category_tab_show").report("show")
    fun trackCategorySubTabVideoClick(source: String) = ReportData("btn", "category_sub_tab_video_$source").report("click")
    fun trackChooseLocalClick() = ReportData("btn", "choose_local").report("click")
    fun trackChooseNetClick() = ReportData("btn", "choose_net").report("click")
    fun trackContactSetClick() = ReportData("btn", "contact_set").report("click")
    fun trackCusTabShow() = ReportData("page", "cus_tab_show").report("show")
    fun trackDefaultRingClick() = ReportData("btn", "default_ring").report("click")
    fun trackDefaultVideoClick() = ReportData("btn", "default_video").report("click")
    fun trackSetVideoClick() = ReportData("btn", "set_video_click").report("click")
    fun trackRingSubTabShow(source: String) = ReportData("page", "ring_sub_tab_$source").report("show")
    fun trackRingTabShow() = ReportData("page", "ring_tab_show").report("show")
}
