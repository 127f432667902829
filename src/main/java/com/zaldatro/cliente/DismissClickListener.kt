/*
 * Closes the wrapped Anko alert dialog whenever the view it listens on is clicked.
 */
package com.zaldatro.cliente

import android.view.View
import org.jetbrains.anko.AlertDialogBuilder

internal class DismissClickListener(private val dialogAlert: AlertDialogBuilder) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialogAlert.dismiss()
    }
}
