package com.zaldatro.cliente.adapter

import android.view.View
import org.jetbrains.anko.AlertDialogBuilder

/**
 * Switches the dialog to the CEP input screen before the adapter sets up the CEP search on it.
 */
class ConfigurarEnderecoBuscaCepListener (private val lambda: ConfigurarEnderecoLambda,
                                          private val formaEnderecoView: View,
                                          private val formaEnderecoDialog: AlertDialogBuilder): View.OnClickListener {
    override fun onClick(p0: View?) {
        lambda.adapter.estadoViewBuscaEndereco(lambda.adapter.ESTADO_TELA_CEP, formaEnderecoView)
        lambda.adapter.buscaPorCep(lambda.holder, formaEnderecoDialog, formaEnderecoView)
    }
}
