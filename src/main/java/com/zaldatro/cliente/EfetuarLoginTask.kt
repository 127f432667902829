/*
 * The background half of login. It calls LoginService with the id and password and posts the
 * response to EfetuarLoginRunnable on the UI thread. It then closes the progress dialog, which is
 * separate from the optional form dialog.
 */
package com.zaldatro.cliente

import com.zaldatro.cliente.service.LoginService

import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

class EfetuarLoginTask(val activity: HomeActivity, val id: String, val senha: String, val dialogBuilder: AlertDialogBuilder?, val relogando: Boolean, val progressDialog : AlertDialogBuilder) : Function1<AnkoAsyncContext<HomeActivity>, Unit> {
    override fun invoke(p1: AnkoAsyncContext<HomeActivity>) {
        val efetuarLoginApi = LoginService().efetuarLoginApi(activity, id, senha)

        activity.runOnUiThread(EfetuarLoginRunnable(this, efetuarLoginApi))

        progressDialog.dismiss()
    }
}
