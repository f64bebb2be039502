package com.zaldedex.stepsindicatorview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat

/**
 * Shows the selected drawable as its own background, an unselected strip over the right-hand part,
 * and a row of dividers on top. Children are first built on pre-draw, once width is known.
 */
class StepsIndicatorView : FrameLayout, ViewTreeObserver.OnPreDrawListener {
    private var stepCount = 4
    private var stepNumberSelected = 0
    private var selectedBackground = R.drawable.colored_step_indicator
    private var unselectedBackground = R.drawable.unselected_step_indicator
    private var dividerColor = ContextCompat.getColor(context, R.color.white)
    private var actualHeight = 12

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    private fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.StepsIndicatorView)
            try {
                stepCount = typedArray.getInt(R.styleable.StepsIndicatorView_stepsCount, 4)
                // Defaults to stepCount, meaning fully selected.
                stepNumberSelected =
                    typedArray.getInt(R.styleable.StepsIndicatorView_stepsNumberSelected, stepCount)
                selectedBackground = typedArray.getInt(
                    R.styleable.StepsIndicatorView_selectedBackground,
                    R.drawable.colored_step_indicator
                )
                unselectedBackground = typedArray.getInt(
                    R.styleable.StepsIndicatorView_unselectedBackground,
                    R.drawable.unselected_step_indicator
                )
                dividerColor = typedArray.getColor(
                    R.styleable.StepsIndicatorView_dividerColor,
                    ContextCompat.getColor(context, R.color.white)
                )
            } finally {
                typedArray.recycle()
            }
        }
        if (stepNumberSelected > stepCount) {
            throw IndexOutOfBoundsException("StepNumber must be lesser than StepSize")
        }
        if (stepCount <= 1) {
            throw IndexOutOfBoundsException("Step count must be more than 1")
        }
        // Zero is treated as all steps selected, which gives the unselected strip a width of 0.
        if (stepNumberSelected == 0) {
            stepNumberSelected = stepCount
        }
        viewTreeObserver.addOnPreDrawListener(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Rebuilds at once from the current width; before the first layout, width is 0 and the strip
     * gets width 0.
     */
    fun setStepNumberSelected(stepNumberSelected: Int) {
        this.stepNumberSelected = stepNumberSelected
        // This removal does not request layout; the following addView calls do.
        removeAllViewsInLayout()
        setupUnselectedBackground()
        setupDividerBackground()
        Toast.makeText(context, "Child count = $childCount", Toast.LENGTH_SHORT).show()
    }

    private fun setupUnselectedBackground() {
        //The container
        val unselectedContainer = LinearLayout(context)
        unselectedContainer.setBackgroundResource(unselectedBackground)
        //Relative off Right side
        val percentage = (100f / stepCount) * .01 * stepNumberSelected
        val shit = width - (width * percentage)
        // actualHeight is used as raw pixels here.
        val unselectedContainerLayoutParams = LayoutParams(shit.toInt(), actualHeight)
        unselectedContainerLayoutParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        unselectedContainer.layoutParams = unselectedContainerLayoutParams
        addView(unselectedContainer)
    }

    private fun setupDividerBackground() {
        //The container
        val tempContainerForDivider = LinearLayout(context)
        tempContainerForDivider.setBackgroundColor(Color.TRANSPARENT)
        tempContainerForDivider.orientation = LinearLayout.HORIZONTAL
        tempContainerForDivider.weightSum = WEIGHT_SUM
        tempContainerForDivider.gravity = Gravity.CENTER
        val tempContainerLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            actualHeight
        )
        tempContainerLayoutParams.gravity = Gravity.CENTER
        tempContainerForDivider.layoutParams = tempContainerLayoutParams

        //The divider
        (1 until stepCount).map {
            val viewContainer = FrameLayout(context)
            viewContainer.setBackgroundColor(Color.TRANSPARENT)
            val viewContainerLayoutParams = LinearLayout.LayoutParams(0, actualHeight)
            viewContainerLayoutParams.weight = (WEIGHT_SUM / stepCount)
            viewContainer.layoutParams = viewContainerLayoutParams

            val divider = View(context)
            //Centered on View
            val dividerLayoutParams = LayoutParams(10, actualHeight)
            divider.setBackgroundColor(dividerColor)
            dividerLayoutParams.gravity = Gravity.CENTER
            divider.layoutParams = dividerLayoutParams


            viewContainer.addView(divider)
            tempContainerForDivider.addView(viewContainer)
        }
        addView(tempContainerForDivider)
    }

    /**
     * Runs only once. Returning false cancels this frame, so the children added here are laid out
     * before anything is drawn.
     */
    override fun onPreDraw(): Boolean {
        viewTreeObserver.removeOnPreDrawListener(this)
        setBackgroundResource(selectedBackground)
        setupUnselectedBackground()
        setupDividerBackground()
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    companion object {
        private const val WEIGHT_SUM = 100F
    }
}
