/*
 * Draws a horizontal row of equal-width ProgressBars, one per step, with bars up to the selected
 * step full and the rest empty, and animates one bar at a time forward or back. The init block
 * reads count, selected step, drawable, background colour and height from XML attributes. Bars are
 * rebuilt from that state on attach and on every invalidate(), and stored in a weak map keyed by
 * step number 1..stepCount, which the animate methods look up. The animate methods need that map
 * filled, so they only work while the view is attached.
 */
package com.zaldedex.stepsindicatorview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.zaldedex.stepsindicatorview.ext.toPx
import java.util.WeakHashMap

open class ProgressBarStepIndicatorView(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {
    private var stepCount = 4
    private var stepNumberSelected = 0
    private var viewBackgroundColor = 0
    private var progressBackground = 0
    private var actualHeight = DEFAULT_HEIGHT

    private var animating = false

    private val weakProgressBarHashMap = WeakHashMap<Int, ProgressBar>()

    /**
     * Get the selected position
     */
    val selectedPosition: Int
        get() = stepNumberSelected

    init {
        viewBackgroundColor = ContextCompat.getColor(context, R.color.white)
        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.ProgressBarStepIndicatorView)
        try {
            stepCount = typedArray.getInt(
                R.styleable.ProgressBarStepIndicatorView_pbsi_stepsCount,
                stepCount
            )
            // The fallback is stepCount, not 0, so without this attribute every bar starts full
            // (count 4 gives selected 4).
            stepNumberSelected = typedArray.getInt(
                R.styleable.ProgressBarStepIndicatorView_pbsi_stepsNumberSelected,
                stepCount
            )
            progressBackground = typedArray.getResourceId(
                R.styleable.ProgressBarStepIndicatorView_pbsi_progress_drawable,
                R.drawable.default_progress_loading
            )
            viewBackgroundColor = typedArray.getColor(
                R.styleable.ProgressBarStepIndicatorView_pbsi_background_color,
                viewBackgroundColor
            )
            // Read as a plain integer and only turned into pixels through toPx when the bars are
            // built.
            actualHeight = typedArray.getInt(
                R.styleable.ProgressBarStepIndicatorView_pbsi_height,
                DEFAULT_HEIGHT
            )
        } finally {
            typedArray.recycle()
        }
        // A selected step equal to stepCount is allowed and means all bars are full.
        if (stepNumberSelected > stepCount) {
            throw IndexOutOfBoundsException("StepNumber must be lesser than StepSize")
        }
        if (stepCount <= 1) {
            throw IndexOutOfBoundsException("Step count must be more than 1")
        }
        orientation = HORIZONTAL
        setBackgroundColor(viewBackgroundColor)
        // With weightSum equal to stepCount and each bar given weight 1, every bar takes
        // 1/stepCount of the width.
        weightSum = stepCount.toFloat()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setupProgressStepViews()
    }

    /**
     * Set total step size
     */
    fun setStepCount(stepCount: Int) {
        // Only stores the count and updates weightSum; the bars change on the next invalidate() or
        // attach.
        this.stepCount = stepCount
        weightSum = stepCount.toFloat()
    }

    /**
     * Set default selected position
     */
    fun setStepNumberSelected(position: Int) {
        stepNumberSelected = position
    }

    /**
     * Every invalidate() also rebuilds all child bars from the current state.
     */
    override fun invalidate() {
        super.invalidate()
        setupProgressStepViews()
    }

    private fun setupProgressStepViews() {
        // Clearing views and map first keeps repeated rebuilds from stacking bars or leaving stale
        // entries in the map.
        removeAllViewsInLayout()
        weakProgressBarHashMap.clear()
        (1..stepCount).map { i ->
            val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
            progressBar.progressDrawable = ContextCompat.getDrawable(
                context,
                if (progressBackground == 0) R.drawable.default_progress_loading else progressBackground
            )
            // The id equals the step number, the same key used in the map.
            progressBar.id = i
            progressBar.max = 100
            // Selected 2 of 4 gives progress 100, 100, 0, 0.
            progressBar.progress = if (i <= stepNumberSelected) 100 else 0
            val progressLayoutParams = LayoutParams(
                0,
                actualHeight.toPx(context),
                1F
            )
            // Margins are raw pixels, unlike the height.
            progressLayoutParams.setMargins(10, 0, 10, 0)
            progressBar.layoutParams = progressLayoutParams
            addView(progressBar)
            weakProgressBarHashMap[i] = progressBar

        }
    }

    /**
     * Animate to next step
     *
     * @return current step number
     * @throws Exception
     */
    @Synchronized
    fun animateNext(): Int {
        checkView()
        // At the last step nothing animates and stepCount is returned unchanged.
        if (stepNumberSelected < stepCount) {
            stepNumberSelected += 1
            val bar = weakProgressBarHashMap[stepNumberSelected]
                ?: throw KotlinNullPointerException("Progressbar must not be null!")
            setProgressAnimate(bar, 100)
        }
        return stepNumberSelected
    }

    /**
     * Animate to back step
     *
     * @return current step number
     * @throws Exception
     */
    @Synchronized
    fun animateBack(): Int {
        checkView()
        if (stepNumberSelected >= 1) {
            // The bar is fetched before the decrement, so the current step's bar empties: selected
            // 3 animates bar 3 to 0 and returns 2. At 0 nothing happens.
            val bar = weakProgressBarHashMap[stepNumberSelected]
                ?: throw KotlinNullPointerException("Progressbar must not be null!")
            stepNumberSelected -= 1
            setProgressAnimate(bar, 0)
        }
        return stepNumberSelected
    }

    private fun setProgressAnimate(pb: ProgressBar, progressTo: Int) {
        // Starts from the bar's current progress, so a bar still mid-animation continues from
        // where it is, over 500 ms with deceleration.
        val animation = ObjectAnimator.ofInt(pb, "progress", pb.progress, progressTo)
        animation.duration = 500
        animation.interpolator = DecelerateInterpolator()
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                //Do nothing
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                animating = false
            }

            override fun onAnimationStart(animation: Animator) {
                animating = true
            }
        })
        animation.start()
    }

    private fun checkView() {
        // Throws IllegalArgumentException before the bars exist, that is, before attach or after
        // detach.
        require(!weakProgressBarHashMap.isEmpty()) { "Progress item is empty" }
    }

    /**
     * stepNumberSelected is kept here, so a later attach rebuilds the same fill.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        weakProgressBarHashMap.clear()
        removeAllViewsInLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    companion object {
        /**
         * In the units toPx converts from, not pixels.
         */
        const val DEFAULT_HEIGHT = 12
    }
}
