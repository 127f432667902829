/*
 * Posts the given email, plus the saved transportadora when one exists, to the esqueciMinhaSenha
 * endpoint as an Anko async body. On a non-empty reply it shows a success toast and closes the
 * form dialog on the UI thread.
 */
package com.zaldatro.cliente

import android.widget.Toast
import com.zaldatro.cliente.service.AppSession
import com.zaldatro.cliente.service.JsonWebService
import es.dmoral.toasty.Toasty
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

internal class EsqueciMinhaSenhaAction(private val activity: HomeActivity, private val email: String, private val dialogBuilder:
    AlertDialogBuilder, private val progressDialog: AlertDialogBuilder) : Function1<AnkoAsyncContext<HomeActivity>, Unit> {

    override fun invoke(activityAnkoAsyncContext: AnkoAsyncContext<HomeActivity>) {

        val service = JsonWebService()

        val params = HashMap<String, String>()
        params["email"] = email
        // Loads the saved session first so transportadora holds the value stored on disk.
        AppSession.carregarSessaoSalvaEmDisco(activity)
        if (AppSession.transportadora != null) {
            params["transportadora"] = AppSession.transportadora!!
        }

        val result = service.webPost("esqueciMinhaSenha", params)

        activity.runOnUiThread {

            // A null or empty reply leaves the form dialog open and shows nothing.
            if (!result.isNullOrEmpty()) {
                Toasty.success(activity, "Um e-mail foi enviado para sua conta (" + email + ")", Toast.LENGTH_SHORT, true).show()

                dialogBuilder.dismiss()
            }
        }

        // Runs outside runOnUiThread, so the progress dialog closes whatever the reply was.
        progressDialog.dismiss()
    }
}
