/*
 * Runs the two-step confirm flow inside the responsible-on-site dialog. The first step checks and
 * stores the name, then switches the dialog to the phone step and wires that step's confirm and
 * cancel buttons. Each value goes to the adapter under its type constant and the holder's current
 * position. The dialog is dismissed only when the phone is confirmed.
 */
package com.zaldatro.cliente.adapter

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.zaldatro.cliente.R

import es.dmoral.toasty.Toasty

import org.jetbrains.anko.AlertDialogBuilder

class ConfirmarResponsavelClickListener(
        private val configurarResponsavel: ConfigurarResponsavelNoLocalClickListener,
        private val responsavelView: View,
        private val responsavelDialog: AlertDialogBuilder) : View.OnClickListener {

    override fun onClick(v: View) {
        val edtResponsavel = responsavelView.findViewById<EditText>(R.id.edt_responsavel)
        val responsavel = edtResponsavel.text.toString()
        // Any non-empty text, including spaces only, counts as a name here; empty text keeps the
        // dialog on the name step and shows a warning.
        if (responsavel != "") {
            responsavelView.findViewById<EditText>(R.id.edt_telefone).requestFocus()
            // The name is saved before the phone step starts, so cancelling the phone step leaves
            // it stored.
            configurarResponsavel.adapter.setDadosEntregaLista(configurarResponsavel.adapter.TIPO_RESPONSAVEL, configurarResponsavel.holder.adapterPosition, responsavel)
            responsavelView.findViewById<View>(R.id.ic_responsavel).visibility = View.GONE
            responsavelView.findViewById<View>(R.id.ic_telefone).visibility = View.VISIBLE
            responsavelView.findViewById<TextView>(R.id.txt_dica_responsavel).text = responsavel

            configurarResponsavel.adapter.preencherCampoJaPreenchido(configurarResponsavel.adapter.TIPO_TELEFONE, responsavelView.findViewById(R.id.edt_telefone), configurarResponsavel.holder)

            // setOnClickListener replaces any earlier listener, so repeated name confirmations
            // don't stack handlers. The lambda captures the name from the latest confirmation.
            responsavelView.findViewById<TextView>(R.id.txt_confirmar_telefone).setOnClickListener {
                val edtTelefone = responsavelView.findViewById<EditText>(R.id.edt_telefone)
                val telefone = edtTelefone.text.toString()
                configurarResponsavel.adapter.setDadosEntregaLista(configurarResponsavel.adapter.TIPO_TELEFONE, configurarResponsavel.holder.adapterPosition, telefone)
                // The row's responsible text is updated from the captured name and the phone just
                // read, not reloaded from the adapter.
                configurarResponsavel.adapter.atualizarTxtResponsavel(configurarResponsavel.holder, responsavel, telefone)
                responsavelDialog.dismiss()
            }

            // Cancel only swaps the icons back; the phone field, the hint text and the stored name
            // stay as they are.
            responsavelView.findViewById<TextView>(R.id.txt_cancelar_telefone).setOnClickListener {
                responsavelView.findViewById<View>(R.id.ic_responsavel).visibility = View.VISIBLE
                responsavelView.findViewById<View>(R.id.ic_telefone).visibility = View.GONE
            }
        } else {
            Toasty.warning(configurarResponsavel.adapter.activity, "Preencha o nome do responsável no local continuar", Toast.LENGTH_SHORT, true).show()
        }
    }
}
