/*
 * The background half of registration. It sends every form field to CadastroService and hands the
 * response to EfetuarCadastroRunnable on the UI thread. It then closes the progress dialog, while
 * the form dialog stays open until the follow-up login handles it.
 */
package com.zaldatro.cliente

import com.zaldatro.cliente.service.CadastroService

import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

class EfetuarCadastroTask(val activity: HomeActivity, val email: String, val password: String, val nome: String, val telefone: String, val type: String, val nomeEmpresa: String, val cnpj: String, val cidade: String, val dialogBuilder: AlertDialogBuilder, val progressDialog : AlertDialogBuilder) : Function1<AnkoAsyncContext<HomeActivity>, Unit> {
    override fun invoke(p1: AnkoAsyncContext<HomeActivity>) {
        val efetuarCadastroApi = CadastroService().efetuarCadastroApi(activity, email, password, nome, telefone, type, nomeEmpresa, cnpj, cidade)

        activity.runOnUiThread(EfetuarCadastroRunnable(this, efetuarCadastroApi))

        // Runs right after the post, so the progress dialog can close before the result is shown.
        progressDialog.dismiss()
    }
}
