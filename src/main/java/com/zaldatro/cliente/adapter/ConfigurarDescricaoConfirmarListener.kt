/*
 * Handles the confirm tap in the description dialog. It reads the text field; a non-empty value is
 * stored as TIPO_DESCRICAO on the row at the holder's current position, shown on the row, and the
 * dialog is closed.
 */
package com.zaldatro.cliente.adapter

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.zaldatro.cliente.R
import es.dmoral.toasty.Toasty
import org.jetbrains.anko.AlertDialogBuilder

class ConfigurarDescricaoConfirmarListener(private val configurarDescricao: ConfigurarDescricaoClickListener,
                                           private val descricaoView: View,
                                           private val descricaoDialog: AlertDialogBuilder): View.OnClickListener {
    override fun onClick(p0: View?) {
        val edtDescricao: EditText = descricaoView.findViewById(R.id.edt_descricao)
        val descricao: String = edtDescricao.text.toString()
        // Only an exactly empty string is rejected; whitespace such as "  " passes and is stored
        // as typed.
        if(descricao != "") {
            configurarDescricao.adapter.setDadosEntregaLista(configurarDescricao.adapter.TIPO_DESCRICAO, configurarDescricao.holder.adapterPosition, descricao)
            configurarDescricao.adapter.atualizarTxtDescricao(configurarDescricao.holder, descricao)
            descricaoDialog.dismiss()
        } else {
            // The dialog stays open here, so the user can type and confirm again.
            Toasty.warning(configurarDescricao.adapter.activity, "Preencha as instruções do local continuar", Toast.LENGTH_SHORT, true).show()
        }
    }
}
