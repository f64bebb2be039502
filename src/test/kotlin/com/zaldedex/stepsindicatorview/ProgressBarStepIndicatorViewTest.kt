/*
 * Checks ProgressBarStepIndicatorView under Robolectric by attaching it to an activity, idling the
 * main looper and reading the child ProgressBars back. Progress 100 marks a filled step and 0 an
 * empty one, so [100, 100, 0] means two of three steps are selected. Animations finish by
 * advancing the looper clock, while the position checks read the return values of animateNext and
 * animateBack with no waiting.
 */
package com.zaldedex.stepsindicatorview

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Runs at xhdpi, so that dp and px differ. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class ProgressBarStepIndicatorViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun attrs(vararg values: Pair<Int, String>): AttributeSet =
        Robolectric.buildAttributeSet().apply { values.forEach { addAttribute(it.first, it.second) } }.build()

    private fun show(view: View) {
        activity.setContentView(view)
        // Idling the main looper runs the work that attaching queued before the test reads the
        // view.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun attached(vararg values: Pair<Int, String>) =
        ProgressBarStepIndicatorView(activity, attrs(*values)).also { show(it) }

    private fun bars(view: LinearLayout) = (0 until view.childCount).map { view.getChildAt(it) as ProgressBar }

    private fun progress(view: LinearLayout) = bars(view).map { it.progress }

    /**
     * Moves the looper clock one second, which the tests take to be longer than a step animation,
     * so the bar is read at its end value.
     */
    private fun finishAnimation() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun layoutBuildsEqualBarsFromItsAttributes() {
        show(activity.layoutInflater.inflate(R.layout.example_steps_indicator, null))
        val view = activity.findViewById<ProgressBarStepIndicatorView>(R.id.progress_steps)!!
        assertEquals(listOf(100, 100, 0, 0, 0), progress(view))
        assertEquals(5f, view.weightSum)
        assertEquals(Color.parseColor("#263238"), (view.background as ColorDrawable).color)
        bars(view).forEach {
            val params = it.layoutParams as LinearLayout.LayoutParams
            // At xhdpi (density 2) the 16 px height is 8 dp, and width 0 with weight 1 against
            // weightSum 5 gives each bar an equal fifth of the row.
            assertEquals(listOf(0, 16, 1f), listOf(params.width, params.height, params.weight))
            assertEquals(R.drawable.default_progress_loading, shadowOf(it.progressDrawable).createdFromResId)
        }
    }

    @Test
    fun noAttributesGiveFourFullWhiteBarsOf12dp() {
        val view = attached()
        assertEquals(listOf(100, 100, 100, 100), progress(view))
        assertEquals(Color.WHITE, (view.background as ColorDrawable).color)
        // Density 2 turns the 12 dp default into 24 px, which is why the class runs at xhdpi.
        assertEquals(24, bars(view)[0].layoutParams.height)
    }

    @Test
    fun barsAreDrawnWithTheGivenProgressDrawable() {
        val view = attached(R.attr.pbsi_progress_drawable to "@drawable/unselected_step_indicator")
        bars(view).forEach {
            assertEquals(R.drawable.unselected_step_indicator, shadowOf(it.progressDrawable).createdFromResId)
        }
    }

    @Test
    fun animateNextFillsTheNextBarAndStopsAtTheLast() {
        val view = attached(R.attr.pbsi_stepsCount to "3", R.attr.pbsi_stepsNumberSelected to "1")
        // With step 1 of 3 selected the bars start as [100, 0, 0]; animateNext returns the new
        // position 2 and fills bar index 1.
        assertEquals(2, view.animateNext())
        finishAnimation()
        assertEquals(listOf(100, 100, 0), progress(view))
        // From 2 the next call reaches the last step, 3; further calls return 3 again and never
        // pass the count.
        assertEquals(3, view.animateNext())
        assertEquals(3, view.animateNext())
        assertEquals(3, view.selectedPosition)
    }

    @Test
    fun animateBackEmptiesTheCurrentBarAndStopsAtZero() {
        val view = attached(R.attr.pbsi_stepsCount to "3", R.attr.pbsi_stepsNumberSelected to "2")
        // From step 2 the bars are [100, 100, 0]; animateBack returns 1 and empties bar index 1.
        assertEquals(1, view.animateBack())
        finishAnimation()
        assertEquals(listOf(100, 0, 0), progress(view))
        assertEquals(0, view.animateBack())
        assertEquals(0, view.animateBack())
        assertEquals(0, view.selectedPosition)
    }

    @Test
    fun invalidateRebuildsTheBarsForNewCountAndSelection() {
        val view = attached()
        view.setStepCount(6)
        view.setStepNumberSelected(3)
        // The test calls invalidate() after the setters and relies on it to rebuild six bars with
        // the first three full.
        view.invalidate()
        assertEquals(listOf(100, 100, 100, 0, 0, 0), progress(view))
        assertEquals(6f, view.weightSum)
    }

    @Test
    fun countChecksThrow() {
        // A selection larger than the count already throws from the constructor.
        assertThrows(IndexOutOfBoundsException::class.java) {
            ProgressBarStepIndicatorView(
                activity,
                attrs(R.attr.pbsi_stepsCount to "3", R.attr.pbsi_stepsNumberSelected to "4")
            )
        }
        // A count of 1 also throws, even with no selection given.
        assertThrows(IndexOutOfBoundsException::class.java) {
            ProgressBarStepIndicatorView(activity, attrs(R.attr.pbsi_stepsCount to "1"))
        }
    }

    @Test
    fun animatingOffTheWindowThrows() {
        val detached = ProgressBarStepIndicatorView(activity, attrs())
        assertThrows(IllegalArgumentException::class.java) { detached.animateNext() }
        val view = attached()
        // Replacing the content view detaches the earlier view, so animating it throws like the
        // never-attached one.
        show(View(activity))
        assertThrows(IllegalArgumentException::class.java) { view.animateBack() }
    }
}
