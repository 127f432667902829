/*
 * Handles the favorites option in the address menu. It switches the form view to the favorites
 * state, then passes the row's holder, the dialog and the view to the adapter's buscaPorFavoritos.
 */
package com.zaldatro.cliente.adapter

import android.view.View
import org.jetbrains.anko.AlertDialogBuilder

class ConfigurarEnderecoBuscaFavoritosListener (private val configurarEndereco: ConfigurarEnderecoClickListener,
                                                private val formaEnderecoView: View,
                                                private val formaEnderecoDialog: AlertDialogBuilder): View.OnClickListener {
    override fun onClick(p0: View?) {
        configurarEndereco.adapter.estadoViewBuscaEndereco(configurarEndereco.adapter.ESTADO_TELA_FAVORITOS, formaEnderecoView)
        configurarEndereco.adapter.buscaPorFavoritos(configurarEndereco.holder, formaEnderecoDialog, formaEnderecoView)
    }
}
