/*
 * A click listener that only closes the logout dialog it was given; no logout happens here.
 */
package com.zaldatro.cliente

import android.view.View

import org.jetbrains.anko.AlertDialogBuilder

class DeslogarDialogClickListener(private val deslogarDialog: AlertDialogBuilder) : View.OnClickListener {

    override fun onClick(view: View) {
        deslogarDialog.dismiss()

    }
}
