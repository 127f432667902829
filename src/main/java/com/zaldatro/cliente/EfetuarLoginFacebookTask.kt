/*
 * Looks up the Facebook user from the token and id on the background thread. It then posts the
 * result to EfetuarLoginFacebookRunnable and closes the progress dialog.
 */
package com.zaldatro.cliente

import com.zaldatro.cliente.service.FaceBookService

import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

class EfetuarLoginFacebookTask(val activity : HomeActivity, val token : String, val id : String, val progressDialog : AlertDialogBuilder) : Function1<AnkoAsyncContext<HomeActivity>, Unit> {
    override fun invoke(p1: AnkoAsyncContext<HomeActivity>) {
        val buscarInfosUsuario = FaceBookService().buscarInfosUsuario(activity.applicationContext, token, id)

        activity.runOnUiThread(EfetuarLoginFacebookRunnable(this, buscarInfosUsuario))

        progressDialog.dismiss()
    }
}
