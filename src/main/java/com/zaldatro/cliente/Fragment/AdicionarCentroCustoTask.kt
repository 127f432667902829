/*
 * Runs AdicionarCentroDeCustoService with descricao on the background thread, then posts the
 * outcome to the UI thread. On failure it shows the service's message as a warning toast. On
 * success it reloads the fragment's cost centres and closes dialogBuilder.
 */
package com.zaldatro.cliente.Fragment

import android.widget.Toast

import com.zaldatro.cliente.service.AdicionarCentroDeCustoService

import es.dmoral.toasty.Toasty

import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

internal class AdicionarCentroCustoTask(private val fragment: CriarEntregaFragment, private val descricao: String, private val dialogBuilder: AlertDialogBuilder, private val progressDialog: AlertDialogBuilder) : Function1<AnkoAsyncContext<CriarEntregaFragment>, Unit> {
    override fun invoke(ankoAsyncContext: AnkoAsyncContext<CriarEntregaFragment>) {
        // This call blocks the worker thread until the service returns. A detached fragment with
        // no context throws here before any dialog is touched.
        val status = AdicionarCentroDeCustoService().adicionarCentroDeCustoApi(fragment.context ?: throw NullPointerException(), descricao)
        fragment.requireActivity().runOnUiThread {
            // The fragment may have been detached while the request ran, so UI work is skipped
            // when activity is null.
            if (fragment.activity != null) {
                if (!status.status) {
                    Toasty.warning(fragment.activity
                            ?: throw NullPointerException(), status.mensagem, Toast.LENGTH_SHORT, true).show()
                } else {
                    fragment.carregarCentroDeCusto()
                    dialogBuilder.dismiss()
                }
            }

        }
        // The progress dialog is dismissed outside the posted block, and only while the fragment
        // is still attached.
        if (fragment.activity != null) {
            progressDialog.dismiss()
        }
    }
}
