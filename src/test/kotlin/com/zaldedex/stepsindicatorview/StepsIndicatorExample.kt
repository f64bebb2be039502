/*
 * Prints a short run of both indicator views from the example layout: the bar states before and
 * after one animateNext and one animateBack, then the strip width and divider count before and
 * after setStepNumberSelected(3), and finally a PNG of the whole window. Each change is followed
 * by idling the main looper, so animations and relayout end before anything is read.
 */
package com.zaldedex.stepsindicatorview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import android.widget.ProgressBar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The example: the host app's part, with Robolectric as the Android host. Not in the default test
 * run; `mvn test -Dtest=StepsIndicatorExample` starts it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StepsIndicatorExample {
    @Test
    fun showBothViews() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(activity.layoutInflater.inflate(R.layout.example_steps_indicator, null))
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val progress = activity.findViewById<ProgressBarStepIndicatorView>(R.id.progress_steps)!!
        val steps = activity.findViewById<StepsIndicatorView>(R.id.steps)!!

        // A bar counts as full only at progress 100, so a bar caught mid-animation prints as
        // empty.
        fun bars() = (0 until progress.childCount).map {
            if ((progress.getChildAt(it) as ProgressBar).progress == 100) "full" else "empty"
        }
        // Child 0 is the unselected strip and child 1 holds one group per divider, the same way
        // StepsIndicatorViewTest reads them.
        fun strip() = "strip ${steps.getChildAt(0).layoutParams.width} of ${steps.width} px, " +
            "${(steps.getChildAt(1) as ViewGroup).childCount} dividers"

        println("ProgressBarStepIndicatorView: step ${progress.selectedPosition}, bars ${bars()}")
        val next = progress.animateNext()
        // One second on the looper clock lets the fill animation end before the bars are printed.
        looper.idleFor(Duration.ofSeconds(1))
        println("animateNext() -> $next, bars ${bars()}")
        val back = progress.animateBack()
        looper.idleFor(Duration.ofSeconds(1))
        println("animateBack() -> $back, bars ${bars()}")

        println("StepsIndicatorView: ${strip()}")
        steps.setStepNumberSelected(3)
        looper.idle()
        println("setStepNumberSelected(3): ${strip()}")

        val window = activity.window.decorView
        // Native graphics mode makes draw give real pixels, and the bitmap takes the size the
        // decor view got from layout.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val file = File("target/steps-indicator-example.png").absoluteFile
        // PNG is lossless, so the quality of 100 has no effect; the file is written under target
        // in the working directory.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the window: $file")
    }
}
