package com.zaldatro.cliente.adapter

import android.view.View
import android.widget.Toast
import es.dmoral.toasty.Toasty
import org.jetbrains.anko.AlertDialogBuilder

/**
 * Starts an address text search; it needs the autocomplete adapter, and without it the search is
 * refused.
 */
class ConfigurarEnderecoBuscaEnderecoListener(private val lambda: ConfigurarEnderecoLambda,
                                              private val formaEnderecoView: View,
                                              private val formaEnderecoDialog: AlertDialogBuilder): View.OnClickListener {
    override fun onClick(p0: View?) {
        // Checked before the screen state changes, so a failure leaves the menu shown as it was.
        if(lambda.adapter.autoCompleteAdapter == null) {
            Toasty.warning(lambda.adapter.activity, "Houve um erro inexperado, tente novamente mais tarde...", Toast.LENGTH_SHORT).show()
            return
        }

        lambda.adapter.estadoViewBuscaEndereco(lambda.adapter.ESTADO_TELA_ENDERECO, formaEnderecoView)
        lambda.adapter.buscaPorEndereco(lambda.holder, formaEnderecoDialog, formaEnderecoView)
    }
}
