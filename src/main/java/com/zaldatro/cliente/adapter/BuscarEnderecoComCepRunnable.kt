/*
 * Applies a CEP lookup result to the delivery list on the UI thread; it is posted by
 * BuscarEnderecoComCepLambda and reads adapter, holder, cep and the form view through it. On
 * failure it only shows the service message. On success it writes street, CEP and coordinates into
 * the row at the holder's current position. If the coordinates check then fails, it resets the row
 * and returns the form to its menu; otherwise it moves the form to the number screen and opens the
 * number dialog.
 */
package com.zaldatro.cliente.adapter

import android.widget.Toast
import com.google.android.gms.maps.model.LatLng
import com.zaldatro.cliente.domain.CEP
import com.zaldatro.cliente.domain.ResponseStatus
import es.dmoral.toasty.Toasty

class BuscarEnderecoComCepRunnable(private val lambda: BuscarEnderecoComCepLambda,
                                   private val requisitarCepParaApi: ResponseStatus) : Runnable {
    override fun run() {
        if(lambda.adapter.activity == null) {
            return
        }

        // A failed lookup stops here, so the list row is left unchanged.
        if(!requisitarCepParaApi.status) {
            Toasty.warning(lambda.adapter.activity, requisitarCepParaApi.mensagem, Toast.LENGTH_SHORT, true).show()
            return
        }

        // A successful status is expected to carry a CEP; any other result type throws
        // ClassCastException here.
        val cep: CEP = requisitarCepParaApi.resultado as CEP

        // preenche no obj Entrega o local e o cep
        lambda.adapter.setDadosEntregaLista(lambda.adapter.TIPO_RUA, lambda.holder.adapterPosition, cep.rua)
        // Stores the CEP the user typed (lambda.cep), not a value taken from the response.
        lambda.adapter.setDadosEntregaLista(lambda.adapter.TIPO_CEP, lambda.holder.adapterPosition, lambda.cep)

        // adiciona a lat lng do ponto
        lambda.adapter.adicionarLatLngEnderecoLista(lambda.holder.adapterPosition, false, LatLng(cep.latitude, cep.longitude))

        // valida se houve problema na lat, lng
        if(lambda.adapter.validarLatLngEnderecoZerado(lambda.holder.adapterPosition)) {
            Toasty.warning(lambda.adapter.activity, "Houve um erro inesperado, tente novamente.", Toast.LENGTH_LONG).show()
            lambda.adapter.recomecaEnderecoCasoLatLngZerado(lambda.holder.adapterPosition)
            lambda.adapter.estadoViewBuscaEndereco(lambda.adapter.ESTADO_TELA_MENU, lambda.formaEnderecoView)
            return
        }

        lambda.adapter.estadoViewBuscaEndereco(lambda.adapter.ESTADO_TELA_NUMERO, lambda.formaEnderecoView)
        lambda.adapter.abrirDialogSetNumeroEntrega(lambda.holder, lambda.formaDeBuscaDialog, lambda.formaEnderecoView, lambda.adapter.ESTADO_TELA_CEP, cep.rua, true, false, null)
    }
}
