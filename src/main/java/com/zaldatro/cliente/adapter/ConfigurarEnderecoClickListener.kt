/*
 * Opens the address-choice menu for one delivery row. Each tap builds a fresh menu view and
 * dialog, titles it for the row and sets the view to the menu state. It then attaches one listener
 * per option: address search, CEP, favorites, local search and GPS. Each option listener receives
 * this instance, reading adapter and holder from it, and most also get the shared view or dialog
 * so they can switch view states or close the menu.
 */
package com.zaldatro.cliente.adapter

import android.view.View
import android.widget.TextView
import com.zaldatro.cliente.R
import org.jetbrains.anko.AlertDialogBuilder

class ConfigurarEnderecoClickListener (val adapter: CriarEntregaAdapter, val holder: CriarEntregaAdapter.MyViewHolder) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // Start menu para configurar o "Endereço" de click do Recycler View
        var formaEnderecoView: View = adapter.activity.criarView.criarView(R.layout.view_forma_endereco_menu, adapter.activity)
        var formaEnderecoDialog: AlertDialogBuilder = adapter.activity.criarView.criarAlertDialog(formaEnderecoView, true, adapter.activity)

        val txtTitulo: TextView = formaEnderecoView.findViewById(R.id.txt_titulo_forma_endereco)
        // The title comes from the holder's position at the moment of the tap.
        adapter.atualizarTituloEnderecoEditando(txtTitulo, holder.adapterPosition)

        // The menu state is set before any listener is attached, so every option starts from the
        // same screen.
        adapter.estadoViewBuscaEndereco(adapter.ESTADO_TELA_MENU, formaEnderecoView)

        //  configura o menu
        //  1. por pesquisar localização no endereço no google maps
        val txtBuscarEndereco: TextView = formaEnderecoView.findViewById(R.id.txt_busca_endereco)
        txtBuscarEndereco.setOnClickListener(ConfigurarEnderecoBuscaEnderecoListener(this, formaEnderecoView, formaEnderecoDialog))

        //  2. por cep
        val txtBuscarCep: TextView = formaEnderecoView.findViewById(R.id.txt_busca_cep)
        txtBuscarCep.setOnClickListener(ConfigurarEnderecoBuscaCepListener(this, formaEnderecoView, formaEnderecoDialog))

        //  3. lista favoritos
        val txtBuscarFavoritos: TextView = formaEnderecoView.findViewById(R.id.txt_busca_favoritos)
        txtBuscarFavoritos.setOnClickListener(ConfigurarEnderecoBuscaFavoritosListener(this, formaEnderecoView, formaEnderecoDialog))

        //  4. busca por local
        val txtBuscaPorLocal: TextView = formaEnderecoView.findViewById(R.id.txt_busca_local)
        // The local option only needs the dialog, because it closes it and leaves the rest to the
        // fragment.
        txtBuscaPorLocal.setOnClickListener(ConfigurarEnderecoBuscaLocalListener(this, formaEnderecoDialog))

        //  5. busca via gps
        val txtBuscPorGps: TextView = formaEnderecoView.findViewById(R.id.txt_busca_gps)
        txtBuscPorGps.setOnClickListener(ConfigurarEnderecoBuscaGpsListener(this, formaEnderecoDialog, formaEnderecoView))
    }
}
