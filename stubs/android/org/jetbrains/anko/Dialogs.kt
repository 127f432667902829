// Stand-in for Anko's dialog builders (org.jetbrains.anko.AlertDialogBuilder, AlertBuilder, alert, customView).
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class AlertDialogBuilder(val ctx: Context) {
    val builder = AlertDialog.Builder(ctx)
    var dialog: AlertDialog? = null
        private set

    fun title(title: CharSequence) { builder.setTitle(title) }
    fun message(message: CharSequence) { builder.setMessage(message) }
    fun customView(view: View) { builder.setView(view) }
    fun cancellable(value: Boolean = true) { builder.setCancelable(value) }
    fun positiveButton(text: CharSequence, callback: DialogInterface.() -> Unit = {}) {
        builder.setPositiveButton(text) { d, _ -> d.callback() }
    }

    fun show(): AlertDialogBuilder {
        dialog = builder.show()
        return this
    }

    /** Safe from any thread: Dialog.dismiss posts to the dialog's own looper. */
    fun dismiss() { dialog?.dismiss() }
}

@Suppress("UNCHECKED_CAST")
class AlertBuilder<out D : DialogInterface>(val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }
    var message: CharSequence = ""
        set(value) { field = value; builder.setMessage(value) }
    var customView: View? = null
        set(value) { field = value; builder.setView(value) }
    var isCancelable: Boolean = true
        set(value) { field = value; builder.setCancelable(value) }

    fun positiveButton(buttonText: String, onClicked: (dialog: D) -> Unit) {
        builder.setPositiveButton(buttonText) { d, _ -> onClicked(d as D) }
    }

    fun onCancelled(handler: (dialog: DialogInterface) -> Unit) { builder.setOnCancelListener { handler(it) } }

    fun onDismissed(handler: (dialog: DialogInterface) -> Unit) { builder.setOnDismissListener { handler(it) } }

    fun show(): D = builder.show() as D
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AlertBuilder<DialogInterface>(this).apply(init)

/** Builds the dialog's view with the layout DSL inside a FrameLayout root. */
fun AlertBuilder<*>.customView(dsl: ViewGroup.() -> Unit) {
    customView = FrameLayout(ctx).apply(dsl)
}
