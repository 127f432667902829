/*
 * Asks the backend for a route between two coordinates on a background thread and draws it on the
 * UI thread. The service returns an encoded polyline string. PolyUtil decodes it into
 * fragment.listPolylines, desenharRota draws it, and verificaEnderecosParaTracarRotaGoogleApi is
 * then called with the same posicao. On failure it shows a warning and calls recarregarRota
 * instead.
 */
package com.zaldatro.cliente.Fragment

import android.widget.Toast
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.zaldatro.cliente.domain.ResponseStatus
import com.zaldatro.cliente.service.RetornarRotaService
import es.dmoral.toasty.Toasty
import org.jetbrains.anko.AnkoAsyncContext

internal class EmviarRotaBackendAsync(private var fragment: DetalhesEntregaFragment, private var endOrigem: LatLng, private var endDestino: LatLng, private var posicao: Int) : (AnkoAsyncContext<DetalhesEntregaFragment>) -> Unit {

    override fun invoke(p1: AnkoAsyncContext<DetalhesEntregaFragment>) {
        val responseStatus : ResponseStatus = RetornarRotaService().retornarRotaService(fragment.context!!, endOrigem.latitude, endOrigem.longitude, endDestino.latitude, endDestino.longitude)
        fragment.requireActivity().runOnUiThread {
            if (fragment.activity != null) {
                if(!responseStatus.status) {
                    Toasty.warning(fragment.activity!!, responseStatus.mensagem, Toast.LENGTH_SHORT, true).show()
                    fragment.recarregarRota()
                }else {
                    val rota : String = responseStatus.resultado as String
                    val listPolylines = ArrayList(PolyUtil.decode(rota))
                    // The field must be set before desenharRota runs, because that method takes no
                    // arguments and draws from the fragment's state.
                    fragment.listPolylines = listPolylines
                    fragment.desenharRota()
                    fragment.verificaEnderecosParaTracarRotaGoogleApi(posicao)
                }
            }
        }
        if (fragment.activity == null) {
            return
        }
    }

}
