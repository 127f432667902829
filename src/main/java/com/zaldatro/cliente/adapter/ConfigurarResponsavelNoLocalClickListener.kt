/*
 * When a delivery row's responsible-on-site control is tapped, this listener builds the
 * responsible dialog through the adapter's activity. It titles the dialog for the row's address
 * and prefills the name field from stored data. It then hands the confirm button to
 * ConfirmarResponsavelClickListener, which reaches the adapter and holder back through this
 * listener.
 */
package com.zaldatro.cliente.adapter

import android.view.View
import android.widget.TextView

import com.zaldatro.cliente.R

class ConfigurarResponsavelNoLocalClickListener(
        val adapter: CriarEntregaAdapter,
        val holder: CriarEntregaAdapter.MyViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        val responsavelView = adapter.activity.getCriarView().criarView(R.layout.view_responsavel_no_local, adapter.activity)
        val responsavelDialog = adapter.activity.getCriarView().criarAlertDialog(responsavelView, true, adapter.activity)

        val tituloView = responsavelView.findViewById<TextView>(R.id.txt_titulo_responsavel_no_local)
        // The holder's position is read at tap time, so the title matches the row as it is now
        // placed in the list.
        adapter.atualizarTituloEnderecoEditando(tituloView, holder.adapterPosition)

        adapter.preencherCampoJaPreenchido(adapter.TIPO_RESPONSAVEL, responsavelView.findViewById(R.id.edt_responsavel), holder)

        val btnConfirmarResponsavel = responsavelView.findViewById<TextView>(R.id.txt_confirmar_responsavel)
        // Passing this listener gives the confirm step the same adapter and holder that opened the
        // dialog.
        btnConfirmarResponsavel.setOnClickListener(
                ConfirmarResponsavelClickListener(this, responsavelView, responsavelDialog))
    }
}
