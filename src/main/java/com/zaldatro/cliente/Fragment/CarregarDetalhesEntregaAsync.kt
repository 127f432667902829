/*
 * Fetches one delivery's details on a background thread, then on the UI thread either shows a
 * warning with the service's message or refreshes the details screen. On success it hides the
 * loader, stamps the update time, stores the result in fragment.entrega and calls
 * atualizarDadosGeral. It then schedules another fetch through carregarDetalhesEntrega ten seconds
 * later, so the screen keeps polling until the delivery is cancelled or its status id is 4. A
 * failed request only warns and schedules nothing, so polling stops there.
 */
package com.zaldatro.cliente.Fragment

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.zaldatro.cliente.R
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.ResponseStatus
import com.zaldatro.cliente.service.DetalhesEntregaService
import es.dmoral.toasty.Toasty
import org.jetbrains.anko.AnkoAsyncContext

internal class CarregarDetalhesEntregaAsync(private var fragment: DetalhesEntregaFragment, private var idEntrega: Long) : (AnkoAsyncContext<DetalhesEntregaFragment>) -> Unit {

    override fun invoke(p1: AnkoAsyncContext<DetalhesEntregaFragment>) {
        val responseStatus : ResponseStatus = DetalhesEntregaService().detalhesEntregaApi(fragment.context!!, idEntrega)
        // View work is posted to the main thread. The activity check skips it if the fragment was
        // detached while the request ran.
        fragment.requireActivity().runOnUiThread {
            if(fragment.activity != null) {
                if(!responseStatus.status) {
                    Toasty.warning(fragment.activity!!, responseStatus.mensagem, Toast.LENGTH_SHORT, true).show()
                }else {
                    val pbLoaderDetalhes = fragment.requireView().findViewById<ProgressBar>(R.id.pb_loader_detalhes)
                    pbLoaderDetalhes.visibility = View.GONE

                    val txtStatusAtualizado = fragment.requireView().findViewById<TextView>(R.id.txt_status_atualizado)
                    txtStatusAtualizado.text = "atualizado em ${fragment.pegarHoraAtual()}"

                    val imgCheckLoader = fragment.requireView().findViewById<ImageView>(R.id.img_check_loader)
                    imgCheckLoader.visibility = View.VISIBLE

                    // Stores the result before atualizarDadosGeral(), which reads fragment.entrega to
                    // refresh the screen.
                    fragment.entrega = responseStatus.resultado as Entrega
                    fragment.atualizarDadosGeral()

                    // Keep polling while the delivery is still in progress
                    if(!fragment.entrega.cancelada && fragment.entrega.status.id != 4) {
                        // This Handler is created inside runOnUiThread, so it binds to the main
                        // looper and the delayed fetch starts on the UI thread.
                        Handler().postDelayed({
                            if(fragment.activity == null) {
                                return@postDelayed
                            }
                            // The next poll uses idEntregaAtual, not the idEntrega given here, so
                            // it follows the fragment's current delivery.
                            fragment.carregarDetalhesEntrega(fragment.idEntregaAtual)
                        }, 10000)
                    }
                }
            }
        }
    }

}
