/*
 * Handles a registration response on the UI thread. A failed status shows the server message as a
 * warning toast. On success it logs in at once with the email and password just registered.
 */
package com.zaldatro.cliente

import android.widget.Toast

import com.zaldatro.cliente.domain.ResponseStatus

import es.dmoral.toasty.Toasty

class EfetuarCadastroRunnable(private val task: EfetuarCadastroTask, private val efetuarCadastroApi: ResponseStatus) : Runnable {
    override fun run() {
        if(!efetuarCadastroApi.status) {
            Toasty.warning(task.activity, efetuarCadastroApi.mensagem, Toast.LENGTH_SHORT, true).show()
            return
        }
        // The registration dialog is passed on so the login flow can close it after the login
        // succeeds.
        task.activity.efetuarLogin(task.email, task.password, task.dialogBuilder, false)

    }
}
