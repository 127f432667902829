/*
 * Sends a cancellation request for the delivery id on a background thread. Back on the UI thread,
 * it either shows an OK-only alert with the service's message or has HomeActivity change its
 * fragment state through estadoFragment with PASSO_DETALHES and 5. The progress dialog passed in
 * is dismissed afterwards whether or not the request succeeded, as long as the fragment still has
 * an activity.
 */
package com.zaldatro.cliente.Fragment

import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.domain.ResponseStatus
import com.zaldatro.cliente.service.CancelarEntregaService
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.alert

internal class EfetuarCancelamentoEntregaAsync(private var fragment: DetalhesEntregaFragment, private var id: String, private var progressDialog: AlertDialogBuilder) : (AnkoAsyncContext<DetalhesEntregaFragment>) -> Unit {

    override fun invoke(p1: AnkoAsyncContext<DetalhesEntregaFragment>) {
        val cancelarEntregaService = CancelarEntregaService()
        val responseStatus : ResponseStatus = cancelarEntregaService.cancelarEntregaApi(fragment.context!!, id)
        fragment.requireActivity().runOnUiThread {
            if(fragment.activity != null) {
                if(!responseStatus.status) {
                    fragment.requireActivity().alert {
                        title = "Alerta"
                        message = responseStatus.mensagem
                        positiveButton("OK"){

                        }
                    }.show()
                }else {
                    // The cast requires the host to be HomeActivity; any other host throws
                    // ClassCastException here.
                    val homeActivity : HomeActivity = fragment.activity as HomeActivity
                    homeActivity.estadoFragment(homeActivity.PASSO_DETALHES, 5)
                }
            }
        }
        if(fragment.activity == null) {
            return
        }
        progressDialog.dismiss()
    }
}
