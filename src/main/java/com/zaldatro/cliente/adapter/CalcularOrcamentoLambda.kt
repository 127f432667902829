/*
 * Requests the delivery quote from the service away from the UI thread and hands the
 * ResponseStatus to CalcularOrcamentoRunnable on the activity's UI thread, then dismisses the
 * progress dialog.
 */
package com.zaldatro.cliente.adapter

import com.zaldatro.cliente.domain.ResponseStatus
import com.zaldatro.cliente.service.CalcularOrcamentoService
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

class CalcularOrcamentoLambda (val adapter: CriarEntregaAdapter, val progressDialog: AlertDialogBuilder) : (AnkoAsyncContext<CriarEntregaAdapter>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<CriarEntregaAdapter>) {

        // Sends adapter.entrega and listaEnderecos as they stand at this moment; later edits are
        // not part of this quote.
        var requisitarOrcamentoParaApi: ResponseStatus = CalcularOrcamentoService().requisitarOrcamentoParaApi(adapter.activity, adapter.entrega, adapter.listaEnderecos)
        adapter.activity.runOnUiThread(CalcularOrcamentoRunnable(this, requisitarOrcamentoParaApi))

        if(adapter.activity == null) {
            return
        }
        progressDialog.dismiss()
    }
}
