// Stand-in for androidx.core's ContextCompat, which no registry reached here serves: only the two
// members this library calls, each handing on to the Context itself.
package androidx.core.content

import android.content.Context
import android.graphics.drawable.Drawable

object ContextCompat {
    /**
     * Unlike androidx, it has no Resources fallback below API 23.
     */
    fun getColor(context: Context, id: Int): Int = context.getColor(id)

    fun getDrawable(context: Context, id: Int): Drawable? = context.getDrawable(id)
}
