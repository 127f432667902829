/*
 * Handles the GPS option in the address menu by passing holder, dialog and view to buscaPorGps;
 * unlike the other options, it sets no view state first.
 */
package com.zaldatro.cliente.adapter

import android.view.View
import org.jetbrains.anko.AlertDialogBuilder

class ConfigurarEnderecoBuscaGpsListener(private val configurarEndereco: ConfigurarEnderecoClickListener,
                                         private val formaEnderecoDialog: AlertDialogBuilder,
                                         private val formaEnderecoView: View) : View.OnClickListener {
    override fun onClick(p0: View?) {
        configurarEndereco.adapter.buscaPorGps(configurarEndereco.holder, formaEnderecoDialog, formaEnderecoView)
    }
}
