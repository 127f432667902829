/*
 * Inflates layouts and wraps them in Anko alert dialogs that are shown at once.
 * criarProgressDialog combines both steps to show a non-cancellable dialog built from the progress
 * layout.
 */
package com.zaldatro.cliente.helper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.zaldatro.cliente.R
import org.jetbrains.anko.AlertDialogBuilder

class CriarViewHelper {
    fun criarView(idView:Int, context:Context):View {
        // With a null parent, the layout params of the layout's root element are not applied.
        return LayoutInflater.from(context).inflate(idView, null)
    }

    fun criarAlertDialog(view: View, cancelavel: Boolean, context: Context):AlertDialogBuilder {
        val alerta = AlertDialogBuilder(context);
        alerta.customView(view)

        alerta.cancellable(cancelavel);
        // The dialog is shown before the builder is returned, so callers receive it already
        // visible.
        alerta.show()

        return alerta
    }

    fun criarProgressDialog(context: Context):AlertDialogBuilder {
        return criarAlertDialog(criarView(R.layout.view_orcamento_progress, context), false, context)
    }
}
