// Stand-in for the Toasty library (es.dmoral.toasty.Toasty): the calls used here, as plain Toasts.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    const val LENGTH_SHORT = Toast.LENGTH_SHORT
    const val LENGTH_LONG = Toast.LENGTH_LONG

    // withIcon only chose Toasty's icon; a plain Toast has none.
    fun warning(context: Context, message: CharSequence, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        Toast.makeText(context, message, duration)

    /**
     * No green styling or icon, unlike Toasty's success toast.
     */
    fun success(context: Context, message: CharSequence, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        Toast.makeText(context, message, duration)

    fun info(context: Context, message: CharSequence, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        Toast.makeText(context, message, duration)
}
