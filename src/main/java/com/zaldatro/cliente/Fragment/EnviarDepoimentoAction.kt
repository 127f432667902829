/*
 * Sends a delivery testimonial off the main thread. It makes a blocking service call, hands the
 * returned status to EnviarDepoimentoUiTask on the UI thread, and then closes the progress dialog.
 */
package com.zaldatro.cliente.Fragment

import com.zaldatro.cliente.service.DepoimentoService

import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

internal class EnviarDepoimentoAction(private val fragment: DetalhesEntregaFragment, private val id: Long, private val statusDepoimento: String, private val textodepoimento: String, private val dialogBuilder: AlertDialogBuilder, private val progressDialog: AlertDialogBuilder) : Function1<AnkoAsyncContext<DetalhesEntregaFragment>, Unit> {

    override fun invoke(page: AnkoAsyncContext<DetalhesEntregaFragment>) {
        // The id goes to the service as a decimal string, and context!! throws if the fragment has
        // no context at this point.
        val status = DepoimentoService().enviarDepoimentoApi(fragment.context!!, id.toString(), statusDepoimento, textodepoimento)
        fragment.requireActivity().runOnUiThread(EnviarDepoimentoUiTask(fragment, dialogBuilder, status))
        // Skips dismissing the dialog once the fragment has lost its activity.
        if (fragment.activity == null) {
            return
        }
        progressDialog.dismiss()
    }

}
