/*
 * Cancel button listener for the add-card form that only dismisses the dialog it was constructed
 * with.
 */
package com.zaldatro.cliente.Fragment

import android.view.View

import org.jetbrains.anko.AlertDialogBuilder

internal class CancelarAdicionarCartaoClickListener(private val adicionarCartaoDialog: AlertDialogBuilder) : View.OnClickListener {
    override fun onClick(view: View?) {
        adicionarCartaoDialog.dismiss()
    }
}
