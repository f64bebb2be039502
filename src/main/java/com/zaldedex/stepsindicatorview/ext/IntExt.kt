package com.zaldedex.stepsindicatorview.ext

import android.content.Context
import kotlin.math.roundToInt

/**
 * Converts this value from dp to pixels with the display density.
 */
fun Int.toPx(context: Context): Int = (this * context.resources.displayMetrics.density).roundToInt()
