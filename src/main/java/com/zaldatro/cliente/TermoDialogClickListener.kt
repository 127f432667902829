/*
 * A click listener that only closes the terms dialog it was given.
 */
package com.zaldatro.cliente

import android.view.View

import org.jetbrains.anko.AlertDialogBuilder

class TermoDialogClickListener(private val termoDialog: AlertDialogBuilder) : View.OnClickListener  {
    override fun onClick(view: View) {
        termoDialog.dismiss()

    }
}
