/*
 * Looks up the address for a CEP away from the UI thread and hands the result back to the UI. Its
 * type matches an Anko async block over the adapter, and it runs the CEP service call
 * synchronously. It then posts a BuscarEnderecoComCepRunnable, carrying this instance and the
 * ResponseStatus, to the activity's UI thread. That runnable reads adapter, holder, cep and
 * formaEnderecoView back from this object.
 */
package com.zaldatro.cliente.adapter

import android.view.View
import com.zaldatro.cliente.domain.ResponseStatus
import com.zaldatro.cliente.service.BuscaPorCepService
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

class BuscarEnderecoComCepLambda (val adapter: CriarEntregaAdapter,
                                  val cep: String,
                                  val holder: CriarEntregaAdapter.MyViewHolder,
                                  val formaEnderecoView: View,
                                  val formaDeBuscaDialog: AlertDialogBuilder,
                                  val progressDialog: AlertDialogBuilder) : (AnkoAsyncContext<CriarEntregaAdapter>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<CriarEntregaAdapter>) {
        // This call blocks the current thread until the service answers, which is why it runs here
        // and not on the UI thread.
        var requisitarCepParaApi: ResponseStatus = BuscaPorCepService().requisitarCepParaApi(adapter.activity, cep)

        // comando a ser escuctado/rodado na UI Thread
        adapter.activity.runOnUiThread(BuscarEnderecoComCepRunnable(this, requisitarCepParaApi))

        if(adapter.activity == null) {
            return
        }
        // The runnable is posted before this line, so it may run either before or after the
        // progress dialog closes.
        progressDialog.dismiss()
    }
}
