/*
 * Runs when the city popup closes; if the delivery still has an empty city name or identifier, it
 * warns the user and calls carregarListaCidades again.
 */
package com.zaldatro.cliente.Fragment

import android.content.DialogInterface
import android.widget.Toast

import es.dmoral.toasty.Toasty

internal class MontarPopupCidadeDismissListener(private val owner: PopupCidadeConfig): (DialogInterface) -> Unit{
    override fun invoke(p1: DialogInterface) {
        // Caso não tenha selecionado nenhuma cidade
        if(owner.fragment.entrega.cidade.nome == "" || owner.fragment.entrega.cidade.identificador == ""){
            Toasty.warning(owner.fragment.activity!!, "É necessário selecionar uma cidade para continuar", Toast.LENGTH_SHORT).show()
            owner.fragment.carregarListaCidades()
        }
    }
}
