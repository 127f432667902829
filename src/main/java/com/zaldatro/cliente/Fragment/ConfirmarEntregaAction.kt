/*
 * Runs the delivery confirmation as an Anko async block. The service call happens on the
 * background thread, and its ResponseStatus is handed to ConfirmarEntregaUiRunnable on the UI
 * thread. The progress dialog is closed after that runnable is posted.
 */
package com.zaldatro.cliente.Fragment

import com.zaldatro.cliente.service.ConfirmarEntregaService
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

class ConfirmarEntregaAction(
    val fragment: CriarEntregaResultadoFragment,
    val progressDialog: AlertDialogBuilder
) : (AnkoAsyncContext<CriarEntregaResultadoFragment>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<CriarEntregaResultadoFragment>) {
        val confirmarEntregaApi = ConfirmarEntregaService().confirmarEntregaApi(
            fragment.activity!!,
            fragment.entrega
        )

        fragment.requireActivity()
            .runOnUiThread(
                ConfirmarEntregaUiRunnable(
                    this,
                    confirmarEntregaApi
                )
            )

        // The dismiss is skipped once the fragment has lost its activity.
        if (fragment.activity == null)
            return
        progressDialog.dismiss()
    }
}
