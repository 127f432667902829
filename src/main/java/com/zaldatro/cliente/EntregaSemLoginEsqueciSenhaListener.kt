/*
 * Clicking switches the no-login delivery popup to its forgotten-password state and wires that
 * state's two buttons. Send passes the typed e-mail and the alert to the activity's password
 * recovery, or warns when the field is empty. Back returns the popup to the login state.
 */
package com.zaldatro.cliente

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import es.dmoral.toasty.Toasty
import org.jetbrains.anko.AlertDialogBuilder

internal class EntregaSemLoginEsqueciSenhaListener internal constructor(private val activity: HomeActivity, private val entregaSemloginView: View, private val entregaSemLoginAlert: AlertDialogBuilder) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.estadoPopUpEntregaSemLogin(entregaSemloginView, activity.ESTADO_POPUP_ESQUECI_SENHA)

        // Each click sets these listeners again, replacing the earlier ones, so repeated clicks do
        // not stack handlers.
        entregaSemloginView.findViewById<TextView>(R.id.txt_esqueci_senha).setOnClickListener {
            // Only an exactly empty field is rejected; spaces alone still pass.
            if (entregaSemloginView.findViewById<EditText>(R.id.edt_esqueci_senha).text.toString() != ""){
                activity.esqueciMinhaSenha(entregaSemloginView.findViewById<EditText>(R.id.edt_esqueci_senha).text.toString(), entregaSemLoginAlert)
            }
            else{
                Toasty.warning(activity, "Preencha o campo e-mail para continuar", Toast.LENGTH_SHORT).show()
            }
        }

        entregaSemloginView.findViewById<TextView>(R.id.txt_voltar).setOnClickListener {
            activity.estadoPopUpEntregaSemLogin(entregaSemloginView, activity.ESTADO_POPUP_LOGAR)
        }
    }
}
