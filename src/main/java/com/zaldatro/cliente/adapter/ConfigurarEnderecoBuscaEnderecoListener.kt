/*
 * Handles the address-search option in the address menu. Without an autocomplete adapter it only
 * shows a warning and leaves the form as it was; otherwise it switches the form to the address
 * state and calls buscaPorEndereco.
 */
package com.zaldatro.cliente.adapter

import android.view.View
import android.widget.Toast
import es.dmoral.toasty.Toasty
import org.jetbrains.anko.AlertDialogBuilder

class ConfigurarEnderecoBuscaEnderecoListener(private val configurarEndereco: ConfigurarEnderecoClickListener,
                                              private val formaEnderecoView: View,
                                              private val formaEnderecoDialog: AlertDialogBuilder): View.OnClickListener {
    override fun onClick(p0: View?) {
        // This guard keeps buscaPorEndereco from being called while autoCompleteAdapter is null.
        if(configurarEndereco.adapter.autoCompleteAdapter == null) {
            Toasty.warning(configurarEndereco.adapter.activity, "Houve um erro inexperado, tente novamente mais tarde...", Toast.LENGTH_SHORT).show()
            return
        }

        configurarEndereco.adapter.estadoViewBuscaEndereco(configurarEndereco.adapter.ESTADO_TELA_ENDERECO, formaEnderecoView)
        configurarEndereco.adapter.buscaPorEndereco(configurarEndereco.holder, formaEnderecoDialog, formaEnderecoView)
    }
}
