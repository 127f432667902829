/*
 * Handles a click by building a yes/no confirmation dialog from the view_alert layout and, when
 * the user confirms, asking the fragment to cancel the current delivery. The dialog view and
 * builder come from the fragment's criarView helper. Both buttons dismiss the dialog, but only the
 * confirm button starts the cancellation.
 */
package com.zaldatro.cliente.Fragment

import android.view.View
import android.widget.TextView
import com.zaldatro.cliente.R
import org.jetbrains.anko.AlertDialogBuilder

internal class CancelamentoCardClickListener(private var fragment: DetalhesEntregaFragment) : View.OnClickListener {
    override fun onClick(p0: View?) {
        //criar uma view
        val viewAlert = fragment.criarView.criarView(R.layout.view_alert, fragment.activity!!)
        //criar um alertDialog
        val dialogBuilder : AlertDialogBuilder = fragment.criarView.criarAlertDialog(viewAlert, false, fragment.activity!!)

        val txtTituloAlert = viewAlert.findViewById<TextView>(R.id.txt_titulo_alert)
        txtTituloAlert.text = "Cancelar"

        val txtMsm = viewAlert.findViewById<TextView>(R.id.txt_mensagem_alert)
        txtMsm.text = "Você deseja cancelar essa entrega ?"

        val txtConfirmar = viewAlert.findViewById<TextView>(R.id.txt_confirmar_alert)
        txtConfirmar.text = "SIM"

        val txtcancelar= viewAlert.findViewById<TextView>(R.id.txt_cancelar_alert)
        txtcancelar.text = "NÃO"
        txtcancelar.visibility = View.VISIBLE

        //Click confirmar
        txtConfirmar.setOnClickListener {
            //sair do alert
            fragment.efetuarCancelamentoEntrega(fragment.entrega.id.toString())
            // Cancellation starts before the dialog closes. The id is read when the button is
            // clicked, so it is whatever entrega the fragment holds at that moment.
            dialogBuilder.dismiss()
        }
        //click cancelar
        txtcancelar.setOnClickListener {
            //sair do alert
            dialogBuilder.dismiss()
        }
    }
}
