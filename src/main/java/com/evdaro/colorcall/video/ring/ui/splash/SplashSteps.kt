/*
 * Builds an ordered list of start-up steps at construction and runs them one at a time through the
 * listener: consent (only if the policy is not yet agreed), then data loading, then the move to
 * main. stepOrder fixes the order and stepMap holds each step's action. A step moves on only when
 * the listener calls back, which bumps index and runs the next step. The main step is last and
 * does not advance.
 */
package com.evdaro.colorcall.video.ring.ui.splash

import android.content.Context
import com.ads.sdk.AnalyticsManager
import com.ads.sdk.PayManager
import com.ads.sdk.SettingsStore
import com.evdaro.colorcall.video.ring.App

class SplashSteps(context: Context, private val listener: Listener) {

    data class StepData(val step: Step, val unit: () -> Unit)

    val stepOrder: MutableList<Step> = ArrayList()
    val stepMap: MutableMap<Step, StepData> = LinkedHashMap()

    init {
        if (!SettingsStore.instance.isAgreePolicy()) {
            // On agreement the choice is stored and the SDKs are initialised before advancing, so
            // STEP_INIT_DATA runs after them. The Boolean passed to the callback is ignored.
            stepMap[Step.STEP_PRIVACY] = StepData(Step.STEP_PRIVACY) {
                listener.showPrivacy {
                    SettingsStore.instance.setAgreePolicy()
                    App.application.initSdks()
                    PayManager.onAppStart2(App.application)
                    index++
                    runStep(index)
                }
            }
            stepOrder.add(Step.STEP_PRIVACY)
        }

        stepMap[Step.STEP_INIT_DATA] = StepData(Step.STEP_INIT_DATA) {
            listener.initData {
                index++
                runStep(index)
            }
        }
        stepOrder.add(Step.STEP_INIT_DATA)

        stepMap[Step.STEP_MAIN] = StepData(Step.STEP_MAIN) {
            AnalyticsManager.flushAll()
            listener.scheduleOpenMain()
        }
        stepOrder.add(Step.STEP_MAIN)
    }

    /**
     * Position in stepOrder of the current step. It is declared after init, but the step lambdas
     * read it only when they run, which is after construction.
     */
    var index = 0

    fun start() {
        runStep(index)
    }

    fun runStep(i: Int) {
        // Out-of-range indices are ignored. For example, when the policy is already agreed,
        // stepOrder has size 2, so index 0 runs STEP_INIT_DATA and index 2 does nothing.
        if (i < 0 || i >= stepOrder.size) return
        stepMap[stepOrder[i]]?.unit?.invoke()
    }

    enum class Step {
        STEP_PRIVACY,
        STEP_INIT_DATA,
        STEP_MAIN,
    }

    interface Listener {
        fun initData(onDone: (() -> Unit)?)
        fun showPrivacy(callback: ((Boolean) -> Unit)?)
        fun scheduleOpenMain()
    }

}
