/*
 * Fetches the user's saved cards in the background and, on the UI thread, adds each card to the
 * fragment's payment options, or shows a warning when the service reports failure.
 */
package com.zaldatro.cliente.Fragment

import android.widget.Toast

import com.zaldatro.cliente.domain.Cartao
import com.zaldatro.cliente.service.CartoesSalvosService

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import org.jetbrains.anko.AnkoAsyncContext

class ListarCartoesSalvosTask(val fragment: CriarEntregaFragment): (AnkoAsyncContext<CriarEntregaFragment>) -> Unit{
    override fun invoke(p1: AnkoAsyncContext<CriarEntregaFragment>) {

        // Listar cartões salvos
        val service = CartoesSalvosService()
        val result = service.listarCartoesSalvosApi(fragment.context!!)

        // Results are applied on the UI thread, and only if the fragment still has its activity.
        fragment.requireActivity().runOnUiThread {
            if(fragment.activity != null){
                if(!result.status){
                    Toasty.warning(fragment.activity!!, result.mensagem, Toast.LENGTH_SHORT, true).show()
                }else{
                    val cartoes = result.resultado as ArrayList<Cartao>
                    // Cards are appended to whatever formaPagamento already holds; nothing is
                    // cleared first, so cards loaded by an earlier run are not removed.
                    for(cartao in cartoes){
                        fragment.formaPagamento.add(cartao)
                    }
                }
            }
        }
    }
}
