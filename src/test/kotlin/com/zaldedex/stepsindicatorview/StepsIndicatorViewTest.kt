/*
 * Checks StepsIndicatorView by reading its child views. Child 0 is a strip drawn with the
 * unselected background whose width covers the unselected steps. Child 1 is a row with one group
 * per divider, and the first child of each group carries the divider color. The view's own
 * background is the selected drawable. For the example layout, three dividers mean four steps and
 * one of them is selected, so the strip is three quarters of the view's width.
 */
package com.zaldedex.stepsindicatorview

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StepsIndicatorViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun attrs(vararg values: Pair<Int, String>): AttributeSet =
        Robolectric.buildAttributeSet().apply { values.forEach { addAttribute(it.first, it.second) } }.build()

    /**
     * Returns the view, so a test can build it, attach it and keep it in one expression.
     */
    private fun <T : View> show(view: T): T {
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    private fun example(): StepsIndicatorView {
        show(activity.layoutInflater.inflate(R.layout.example_steps_indicator, null))
        return activity.findViewById(R.id.steps)!!
    }

    /**
     * The resource id the drawable was loaded from, as Robolectric's shadow records it.
     */
    private fun resId(view: View) = shadowOf(view.background).createdFromResId

    private fun strip(view: StepsIndicatorView) = view.getChildAt(0)

    /**
     * Expects a ColorDrawable background on the first child of every divider group; any other
     * drawable fails the cast.
     */
    private fun dividers(view: StepsIndicatorView) = (view.getChildAt(1) as ViewGroup).let { row ->
        (0 until row.childCount).map { ((row.getChildAt(it) as ViewGroup).getChildAt(0).background as ColorDrawable).color }
    }

    @Test
    fun layoutBuildsBackgroundStripAndDividersAtPreDraw() {
        val view = example()
        assertEquals(R.drawable.colored_step_indicator, resId(view))
        assertEquals(R.drawable.unselected_step_indicator, resId(strip(view)))
        assertEquals(view.width * 3 / 4, strip(view).layoutParams.width)
        assertEquals(List(3) { Color.parseColor("#FF7043") }, dividers(view))
    }

    @Test
    fun madeInCodeOrWithZeroSelectedAllStepsAreSelected() {
        // Built in code, the view shows three white dividers and a strip of width 0: four steps,
        // all selected.
        val plain = show(StepsIndicatorView(activity))
        assertEquals(0, strip(plain).layoutParams.width)
        assertEquals(List(3) { Color.WHITE }, dividers(plain))
        // Zero selected out of three steps shows like all selected: the strip has no width and
        // there are two dividers.
        val zero = show(StepsIndicatorView(activity, attrs(R.attr.stepsCount to "3", R.attr.stepsNumberSelected to "0")))
        assertEquals(0, strip(zero).layoutParams.width)
        assertEquals(2, dividers(zero).size)
    }

    @Test
    fun drawableAttributesAreShown() {
        val view = show(
            StepsIndicatorView(
                activity,
                attrs(
                    R.attr.selectedBackground to "@drawable/unselected_step_indicator",
                    R.attr.unselectedBackground to "@drawable/colored_step_indicator"
                )
            )
        )
        assertEquals(R.drawable.unselected_step_indicator, resId(view))
        assertEquals(R.drawable.colored_step_indicator, resId(strip(view)))
    }

    @Test
    fun setStepNumberSelectedRebuildsTheStripWithoutAToast() {
        val view = example()
        view.setStepNumberSelected(3)
        // With three of four steps selected, the strip shrinks to one quarter, view.width / 4, and
        // the divider count stays 3.
        assertEquals(view.width / 4, strip(view).layoutParams.width)
        assertEquals(3, dividers(view).size)
        // Changing the selection shows no toast.
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun countChecksThrow() {
        assertThrows(IndexOutOfBoundsException::class.java) {
            StepsIndicatorView(activity, attrs(R.attr.stepsCount to "3", R.attr.stepsNumberSelected to "4"))
        }
        assertThrows(IndexOutOfBoundsException::class.java) {
            StepsIndicatorView(activity, attrs(R.attr.stepsCount to "1"))
        }
    }
}
