/*
 * Opens the description dialog for one delivery row. It builds a new view and alert dialog through
 * the activity's criarView helper on each tap, titles it for the row being edited and pre-fills
 * the text field. It then wires the confirm text to ConfigurarDescricaoConfirmarListener, which
 * reads adapter and holder back from this listener.
 */
package com.zaldatro.cliente.adapter

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zaldatro.cliente.R

class ConfigurarDescricaoClickListener (val adapter: CriarEntregaAdapter,
                                 val holder: CriarEntregaAdapter.MyViewHolder) : View.OnClickListener {
    override fun onClick(p0: View?) {
        var descricaoView = adapter.activity.criarView.criarView(R.layout.view_descricao, adapter.activity)
        var alertDialogBuilder = adapter.activity.criarView.criarAlertDialog(descricaoView, true, adapter.activity)

        val txtTitulo: TextView = descricaoView.findViewById(R.id.txt_titulo_descricao)
        adapter.atualizarTituloEnderecoEditando(txtTitulo, holder.adapterPosition)

        // preenche o campoJaPreenchido caso já tenha algo preenchido!
        val edtDescricao: EditText = descricaoView.findViewById(R.id.edt_descricao)
        // Fills edtDescricao with any description already stored for this row, so editing starts
        // from the saved text.
        adapter.preencherCampoJaPreenchido(adapter.TIPO_DESCRICAO, edtDescricao, holder)

        val txtConfirmarDescricao: TextView = descricaoView.findViewById(R.id.txt_confirmar_descricao)
        // The dialog is passed so the confirm listener can close it only after a valid description
        // is saved.
        txtConfirmarDescricao.setOnClickListener(ConfigurarDescricaoConfirmarListener(this, descricaoView, alertDialogBuilder))
    }
}
