/*
 * Handles the CEP option in the address menu. It first switches the form view to the CEP state,
 * then passes the row's holder, the dialog and the view to the adapter's buscaPorCep.
 */
package com.zaldatro.cliente.adapter

import android.view.View
import org.jetbrains.anko.AlertDialogBuilder

class ConfigurarEnderecoBuscaCepListener (private val configurarEndereco: ConfigurarEnderecoClickListener,
                                          private val formaEnderecoView: View,
                                          private val formaEnderecoDialog: AlertDialogBuilder): View.OnClickListener {
    override fun onClick(p0: View?) {
        configurarEndereco.adapter.estadoViewBuscaEndereco(configurarEndereco.adapter.ESTADO_TELA_CEP, formaEnderecoView)
        configurarEndereco.adapter.buscaPorCep(configurarEndereco.holder, formaEnderecoDialog, formaEnderecoView)
    }
}
