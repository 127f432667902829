/*
 * Handles the local-search option: it closes the address dialog first, then lets the fragment's
 * buscaPorLocal continue for this row.
 */
package com.zaldatro.cliente.adapter

import android.view.View
import org.jetbrains.anko.AlertDialogBuilder

class ConfigurarEnderecoBuscaLocalListener (private val configurarEndereco: ConfigurarEnderecoClickListener,
                                            private val formaEnderecoDialog: AlertDialogBuilder): View.OnClickListener {
    override fun onClick(p0: View?) {
        formaEnderecoDialog.dismiss()
        configurarEndereco.adapter.activity.frCriarEntrega.buscaPorLocal(configurarEndereco.holder)
    }
}
