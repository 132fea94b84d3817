/*
 * Runs an animated guide in which a hand image rotates and slides and a toggle dot moves, with the
 * title and some labels set by the current region; any tap on the container or the close icon
 * finishes the activity. Each overridden create method builds one animator or animator set for the
 * base activity. onResume schedules the base startLoop, and the base decides when each animator is
 * built and played. All view fields are filled by init from onCreate and dereferenced with !!, so
 * init must run before any animator is created. Listeners record the hand and dot start positions
 * once, and later animators read them to restore those views.
 */
package com.evdaro.colorcall.callpage.dialogUI

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ads.sdk.AnimatedBaseActivity
import com.ads.sdk.RegionConfig
import com.evdaro.colorcall.video.rainbow.R

class PermissionGuideActivity : AnimatedBaseActivity(), View.OnClickListener {
    private var rlContainer: RelativeLayout? = null
    private var titleText: TextView? = null
    private var firstLayout: RelativeLayout? = null
    private var secondLayout: RelativeLayout? = null
    private var thirdLayout: RelativeLayout? = null
    private var handImage: ImageView? = null
    private var toggleText: TextView? = null
    private var toggleDotText: TextView? = null
    private var closeImage: ImageView? = null
    /**
     * Layout positions of the hand and dot. A value of 0 in both coordinates means "not recorded
     * yet", so each pair is written by the first animation start after layout.
     */
    private var handStartX = 0f
    private var handStartY = 0f
    private var dotStartX = 0f
    private var dotStartY = 0f
    /**
     * Lets onResume schedule the loop only on its first pass, so returning to the activity does
     * not start a second loop.
     */
    private var shouldAnimate = true

    /**
     * The animated properties are passed as strings and looked up at run time, which is why lint's
     * binding check is suppressed on every animator.
     */
    @SuppressLint("ObjectAnimatorBinding")
    override fun createIconAnimator(): Animator {
        val hide = ObjectAnimator.ofFloat(titleText, "alpha", 1f, 0f)
        hide.duration = 300
        return hide
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun createTextAnimator(): Animator {
        val fadeOut = ObjectAnimator.ofFloat(firstLayout, "alpha", 1f, 0f)
        fadeOut.duration = 300
        return fadeOut
    }


    @SuppressLint("ObjectAnimatorBinding")
    override fun createPulseAnimator(): Animator {
        // Both rotation ends are read when this method runs. For a hand resting at 0 degrees it
        // turns to -35 degrees in 300 ms.
        val startRotation = handImage!!.rotation
        val endRotation = -35f
        val rotate = ObjectAnimator.ofFloat(handImage, "rotation", startRotation, endRotation)
        rotate.duration = 300
        rotate.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Enables the second layout for 200 ms and then disables it again, so its enabled
                // state shows only briefly after the turn.
                secondLayout!!.isEnabled = true
                handler.postDelayed({ secondLayout!!.isEnabled = false }, 200)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        return rotate
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun createBounceAnimator(): Animator {
        val startRotation = -35f
        // Returns from -35 degrees to whatever rotation the hand has when this animator is built.
        val endRotation = handImage!!.rotation
        val bounce = ObjectAnimator.ofFloat(handImage, "rotation", startRotation, endRotation)
        bounce.duration = 400
        return bounce
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun createStartAnimator(): Animator {
        // Starts 160 px to the right of the current translation and moves a further 60 px. For
        // translationX 0 the hand moves from 160 to 220 in 800 ms.
        val startX = handImage!!.translationX + 160
        val endX = startX + 60

        val moveToB = ObjectAnimator.ofFloat(handImage, "translationX", startX, endX)
        moveToB.duration = 800

        moveToB.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                toggleText!!.isEnabled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // Hides the hand and puts it back at the recorded start, which uses absolute x/y
                // rather than translation.
                handImage!!.visibility = View.GONE
                handImage!!.x = handStartX
                handImage!!.y = handStartY
                // The dot is reset 500 ms after the hand, so it stays at its moved position a
                // little longer.
                handler.postDelayed({
                    // Put the toggle dot back at its recorded start position
                    toggleDotText!!.x = dotStartX
                    toggleDotText!!.y = dotStartY
                    toggleDotText!!.isEnabled = false
                }, 500)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        return moveToB
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun createFadeOutAnimator(): Animator {
        val startX = handImage!!.translationX
        val startY = handImage!!.translationY

        // Moves the hand 160 px right and 70 px down together over 800 ms, after a 600 ms delay.
        // From translation (0, 0) it ends at (160, 70).
        val endX = startX + 160
        val endY = startY + 70

        val moveToB = ObjectAnimator.ofFloat(handImage, "translationX", startX, endX)
        val moveDown = ObjectAnimator.ofFloat(handImage, "translationY", startY, endY)


        val set = AnimatorSet()
        set.duration = 800
        set.startDelay = 600
        set.play(moveToB).with(moveDown)
        return set
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun createFadeInAnimator(): Animator {
        // Slides the hand up 100 px over 1200 ms, ending at the translation it had when this
        // animator was built.
        val startY = handImage!!.translationY + 100
        val endY = handImage!!.translationY
        val moveUp = ObjectAnimator.ofFloat(handImage, "translationY", startY, endY)
        moveUp.duration = 1200
        return moveUp
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun createSlideInAnimator(): Animator {
        val fadeIn = ObjectAnimator.ofFloat(titleText, "alpha", 0f, 1f)
        fadeIn.duration = 200

        // The title fades in over 200 ms while it slides in from 80 px to the right over 400 ms.
        // Both run together in the set.
        val startX = titleText!!.translationX + 80
        val endX = titleText!!.translationX
        val slideUp = ObjectAnimator.ofFloat(titleText, "translationX", startX, endX)
        slideUp.duration = 400
        fadeIn.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Region "pp" or "cp" (matched without regard to case) selects a string resource.
                // Any other region shows the region string itself.
                var region: String = RegionConfig.region()

                var titleText: String = region

                if (region.equals("pp", true)) {
                    titleText = getString(R.string.permission_guide_view_phone_title)
                } else if (region.equals("cp", true)) {
                    titleText = getString(R.string.permission_guide_view_contacts_title)
                }

                // The local titleText shadows the field, so the view is reached through the
                // activity qualifier.
                this@PermissionGuideActivity.titleText!!.text = titleText

            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        val set = AnimatorSet()
        set.play(fadeIn).with(slideUp)
        return set
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun createTopAnimator(): Animator {
        // Slides the first layout up 100 px over 1200 ms.
        val fadeIn = ObjectAnimator.ofFloat(
            firstLayout,
            "translationY",
            firstLayout!!.translationY + 100,
            firstLayout!!.translationY
        )
        fadeIn.duration = 1200
        fadeIn.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Puts the guide back in its first state at the start of each run: first layout
                // and hand visible, third layout and dot hidden, and toggle and second layout
                // disabled.
                titleText!!.text = resources.getText(R.string.permission_guide_view_first_tilte)
                thirdLayout!!.visibility = View.GONE
                handImage!!.visibility = View.VISIBLE
                firstLayout!!.visibility = View.VISIBLE
                firstLayout!!.alpha = 1f
                toggleText!!.isEnabled = false
                toggleDotText!!.visibility = View.GONE
                secondLayout!!.isEnabled = false


                // Record the hand's start position once, after layout
                if (handStartX == 0f && handStartY == 0f) {
                    // post runs after the pending layout pass, so x and y are the laid-out values.
                    // The stored y is 100 px above the hand's y.
                    handImage!!.post {
                        handStartX = handImage!!.x
                        handStartY = handImage!!.y - 100
                    }
                }
            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        return fadeIn
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun createBottomAnimator(): Animator {
        // Moves the dot 60 px right over 800 ms after a 300 ms delay. It is enabled when the move
        // starts and disabled by the delayed reset in the start animator.
        val startX = toggleDotText!!.translationX
        val endX = toggleDotText!!.translationX + 60

        val moveToB = ObjectAnimator.ofFloat(toggleDotText, "translationX", startX, endX)
        moveToB.duration = 800
        moveToB.startDelay = 300
        moveToB.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                toggleDotText!!.isEnabled = true
            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        return moveToB
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun createSideAnimator(): Animator {
        // Slides the third layout in from 80 px right over 600 ms. It also makes the third layout
        // and the dot visible, since the top animator hides them.
        val startX = thirdLayout!!.translationX + 80
        val endX = thirdLayout!!.translationX
        val slideUp = ObjectAnimator.ofFloat(thirdLayout, "translationX", startX, endX)
        slideUp.duration = 600
        slideUp.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                thirdLayout!!.visibility = View.VISIBLE
                toggleDotText!!.visibility = View.VISIBLE
                // Record the toggle dot's start position once, after layout
                if (dotStartX == 0f && dotStartY == 0f) {
                    // The dot is read after layout, like the hand, so the restore in the start
                    // animator uses the dot's laid-out position.
                    toggleDotText!!.post {
                        dotStartX = toggleDotText!!.x
                        dotStartY = toggleDotText!!.y
                    }
                }
                toggleText!!.isEnabled = false
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        return slideUp
    }


    /**
     * Binds every view used by the animators and routes clicks on the container and the close icon
     * to onClick. It also sets the label and the initial title from the region, using the same
     * "pp" and "cp" mapping as the title fade-in.
     */
    fun init() {
        rlContainer = findViewById(R.id.rl_container)
        titleText = findViewById(R.id.tv_title_permission_guide_activity)
        firstLayout = findViewById(R.id.permission_guide_first)
        secondLayout = findViewById(R.id.permission_guide_second)
        thirdLayout = findViewById(R.id.permission_guide_third)
        handImage = findViewById(R.id.iv_dragger_hand_permission_guide_activity)
        toggleText = findViewById(R.id.tv_permission_toggle)
        toggleDotText = findViewById(R.id.tv_permission_toggle_dot)
        closeImage = findViewById(R.id.iv_close)
        rlContainer!!.setOnClickListener(this)
        closeImage!!.setOnClickListener(this)
        val tv2 = findViewById<TextView>(R.id.tv_permission_2)
        var region: String = RegionConfig.region()

        var showText: String = region

        if (region.equals("pp", true)) {
            showText = getString(R.string.call)
        } else if (region.equals("cp", true)) {
            showText = getString(R.string.contacts)
        }

        tv2!!.text = showText
        titleText!!.text = showText
    }

    override fun finish() {
        // Sets the flag back before the base finish runs.
        shouldAnimate = true
        super.finish()
    }

    override fun onClick(v: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_guide)
        init()
    }

    override fun onResume() {
        super.onResume()
        if (shouldAnimate) {
            shouldAnimate = false
            // Waits 500 ms before the base loop starts, and the wait is posted on the base
            // handler.
            handler.postDelayed({ startLoop() }, 500)
        }
    }
}
