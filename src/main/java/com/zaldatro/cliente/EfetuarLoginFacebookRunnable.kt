/*
 * Handles the Facebook lookup result on the UI thread. A failure shows the message as a long
 * warning toast. On success it logs in with the email and generated password from the returned
 * user.
 */
package com.zaldatro.cliente

import android.widget.Toast

import com.zaldatro.cliente.domain.ResponseStatus
import com.zaldatro.cliente.domain.UsuarioLoginface

import es.dmoral.toasty.Toasty

class EfetuarLoginFacebookRunnable(private val task: EfetuarLoginFacebookTask, private val buscarInfosUsuario: ResponseStatus) : Runnable {
    override fun run() {
        if(!buscarInfosUsuario.status) {
            Toasty.warning(task.activity, buscarInfosUsuario.mensagem, Toast.LENGTH_LONG, true).show()
            return
        }

        val facebookUser = buscarInfosUsuario.resultado as UsuarioLoginface
        // A null dialog is passed because this flow has no form dialog for the login handler to
        // close.
        task.activity.efetuarLogin(facebookUser.email, facebookUser.senhaRandomica, null, false)

    }
}
