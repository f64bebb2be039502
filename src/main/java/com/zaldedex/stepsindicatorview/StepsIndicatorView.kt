/*
 * Draws a horizontal step progress bar. The view's own background shows the selected part, and two
 * child layers are stacked over it once the view has a size. init reads the step count, selected
 * step, drawables and divider color from attributes, rejects invalid counts, then registers a
 * one-shot pre-draw listener. onPreDraw and setStepNumberSelected both build the children from the
 * measured width: first an unselected strip pinned to the end, then a row of dividers at the step
 * boundaries, added in that order so the dividers draw on top.
 */
package com.zaldedex.stepsindicatorview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

class StepsIndicatorView : FrameLayout, ViewTreeObserver.OnPreDrawListener {

    private var stepCount = 4
    private var stepNumberSelected = 0
    private var selectedBackground = R.drawable.colored_step_indicator
    private var unselectedBackground = R.drawable.unselected_step_indicator
    private var dividerColor = ContextCompat.getColor(context, R.color.white)

    /**
     * Height in pixels for the unselected strip, the divider row and each divider; it is not
     * scaled by screen density.
     */
    private var actualHeight = 12

    companion object{
        private const val WEIGHT_SUM = 100F
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        attrs?.let {
            val array = context.obtainStyledAttributes(
                it, R.styleable.StepsIndicatorView
            )

            try {
                stepCount = array.getInt(R.styleable.StepsIndicatorView_stepsCount, stepCount)
                // Read after stepCount, so a missing attribute defaults to the attribute's step
                // count, meaning every step is selected.
                stepNumberSelected = array.getInt(
                    R.styleable.StepsIndicatorView_stepsNumberSelected,
                    stepCount
                )

                selectedBackground = array.getResourceId(
                    R.styleable.StepsIndicatorView_selectedBackground,
                    R.drawable.colored_step_indicator
                )
                unselectedBackground = array.getResourceId(
                    R.styleable.StepsIndicatorView_unselectedBackground,
                    R.drawable.unselected_step_indicator
                )

                dividerColor = array.getColor(
                    R.styleable.StepsIndicatorView_dividerColor,
                    ContextCompat.getColor(context, R.color.white)
                )
            } finally {
                // Recycling in finally returns the TypedArray even if a read throws.
                array.recycle()
            }
        }

        // Equal values pass this check, so the last step can be selected.
        if (stepNumberSelected > stepCount) {
            throw IndexOutOfBoundsException("StepNumber must be lesser than StepSize")
        }

        if (stepCount <= 1) {
            throw IndexOutOfBoundsException("Step count must be more than 1")
        }

        // Zero, whether from the attribute or the field default, becomes stepCount, meaning fully
        // selected.
        if (stepNumberSelected == 0) stepNumberSelected = stepCount
        // Building waits for the first pre-draw because width is still zero before layout.
        viewTreeObserver.addOnPreDrawListener(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Rebuilds the children from the current width, so it gives zero-width strips if called before
     * the view is laid out; the selected background set in onPreDraw stays.
     */
    fun setStepNumberSelected(stepNumberSelected: Int) {
        this.stepNumberSelected = stepNumberSelected
        // Clearing first keeps a second strip and divider row from stacking on the old ones.
        removeAllViewsInLayout()
        setupUnselectedBackground()
        setupDividerBackground()
    }

    private fun setupUnselectedBackground() {
        // calculate how much of the total size would be left unselected
        val unselectedContainer = LinearLayout(context)
        unselectedContainer.setBackgroundResource(unselectedBackground)

        // Equals stepNumberSelected / stepCount; with 4 steps, 1 selected and width 400 it is
        // 0.25, so the strip is 300 wide and END gravity leaves the left 100 px showing the
        // selected background.
        val percentage: Double = (WEIGHT_SUM / stepCount) * 0.01 * stepNumberSelected
        val unselectedWidth = width - (width * percentage)

        val unselectedContainerLayoutParams = LayoutParams(
            unselectedWidth.toInt(), actualHeight
        )

        unselectedContainerLayoutParams.gravity =
            Gravity.END or Gravity.CENTER_VERTICAL

        unselectedContainer.layoutParams = unselectedContainerLayoutParams

        addView(unselectedContainer)
    }

    private fun setupDividerBackground() {
        val tempContainerForDivider = LinearLayout(context)
        tempContainerForDivider.setBackgroundColor(Color.TRANSPARENT)
        // Setup weight sum for the divider LinearLayout
        tempContainerForDivider.orientation = LinearLayout.HORIZONTAL
        tempContainerForDivider.weightSum = WEIGHT_SUM
        tempContainerForDivider.gravity = Gravity.CENTER

        val tempContainerLayoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, actualHeight
        )
        tempContainerLayoutParams.gravity = Gravity.CENTER

        tempContainerForDivider.layoutParams = tempContainerLayoutParams

        (1 until stepCount).forEach { _ ->
            //0 inner FrameLayout
            val viewContainer = FrameLayout(context)
            viewContainer.setBackgroundColor(Color.TRANSPARENT)

            // 0 inner FrameLayouts' layout params
            val viewContainerLayoutParams = LinearLayout.LayoutParams(
                0, actualHeight
            )
            // The stepCount - 1 cells together take one step's share less than WEIGHT_SUM, and
            // center gravity splits that gap between both ends. With 4 steps and width 400, three
            // 100 px cells span 50 to 350, centering dividers at 100, 200 and 300.
            viewContainerLayoutParams.weight = WEIGHT_SUM / stepCount
            viewContainer.layoutParams = viewContainerLayoutParams

            //1
            val divider = View(context)
            val dividerLayoutParams =
                LayoutParams(10, actualHeight)
            divider.setBackgroundColor(dividerColor)
            dividerLayoutParams.gravity =
                Gravity.CENTER

            divider.layoutParams = dividerLayoutParams

            // Add 1 to 0
            viewContainer.addView(divider)

            // Add 0 to ParentLinearLayout called tempContainerForDivider
            tempContainerForDivider.addView(viewContainer)
        }

        // Add to the ParentLayout
        addView(tempContainerForDivider)
    }

    /**
     * Removes itself so the build runs only once, and returns false to cancel this frame because
     * children were just added; the next pass draws them.
     */
    override fun onPreDraw(): Boolean {
        // To indicate we're done initializing the view.
        viewTreeObserver.removeOnPreDrawListener(this)

        // Set the background for the selected steps after measuring the view's height
        setBackgroundResource(selectedBackground)
        setupUnselectedBackground()
        setupDividerBackground()

        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }
}
