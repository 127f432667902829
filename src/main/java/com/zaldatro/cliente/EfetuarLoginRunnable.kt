/*
 * Applies a successful login to the UI and session on the UI thread. A failed status only shows a
 * warning. Otherwise it loads carrier presets when a carrier id is returned, marks the activity as
 * logged in, and refreshes whichever step is current. It stores the credentials in the saved
 * session and updates the menu and email. Finally it registers the Firebase token and opens any
 * screen a notification asked for.
 */
package com.zaldatro.cliente

import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.iid.FirebaseInstanceId
import com.zaldatro.cliente.domain.ResponseStatus
import com.zaldatro.cliente.domain.RetornoLogin
import com.zaldatro.cliente.service.AppSession

import es.dmoral.toasty.Toasty

class EfetuarLoginRunnable(private val task: EfetuarLoginTask, private val efetuarLoginApi: ResponseStatus) : Runnable {
    override fun run() {
        if(!efetuarLoginApi.status) {
            Toasty.warning(task.activity, efetuarLoginApi.mensagem, Toast.LENGTH_SHORT, true).show()
            return
        }

        val login = efetuarLoginApi.resultado as RetornoLogin

        if(login.idTransportadora != "")
            // When no form dialog exists, the progress dialog goes to the preset loader instead,
            // which dismisses it.
            task.activity.carregarPredefinicoes(login.idTransportadora, task.dialogBuilder ?: task.progressDialog, false)

        if(login.loginDeContaEmpresa)
            task.activity.empresa = true

        (task.activity.findViewById(R.id.txt_efetue_login) as TextView).visibility = View.GONE

        task.activity.logado = true

        // Each step gets its own follow-up: create reloads cost centre, payment, contract data and
        // the quote, result confirms the delivery, and list shows the delivery list.
        if(task.activity.PASSO_ATUAL == task.activity.PASSO_CRIAR) {
            task.activity.frCriarEntrega.carregarCentroDeCusto()
            task.activity.frCriarEntrega.configurarFormaPagamento()
            task.activity.frCriarEntrega.carregarDadosZaldatroContrato()
            task.activity.frCriarEntrega.adapter!!.calcularOrcamento()
        } else if(task.activity.PASSO_ATUAL == task.activity.PASSO_RESULTADO) {
            task.activity.confirmarEntrega()
        } else if(task.activity.PASSO_ATUAL == task.activity.PASSO_LISTA) {
            task.activity.mudarFragment(task.activity.frListaEntregas)

            // The list is reloaded only on a relogin.
            if(task.relogando)
                task.activity.frListaEntregas.carregarEntregasLista()
        }

        // Loading before setting the credentials keeps the other saved session fields when the
        // session is written back.
        AppSession.carregarSessaoSalvaEmDisco(task.activity)
        AppSession.usuarioId = task.id
        AppSession.usuarioSenha = task.senha

        AppSession.armazenarSessaoEmDisco(task.activity)

        if(task.dialogBuilder != null)
            task.dialogBuilder.dismiss()

        task.activity.estadoMenu()
        task.activity.atualizarEmailUsarioLogin(task.id)

        // The cast requires Firebase to already hold a non-null token at this point.
        val token = FirebaseInstanceId.getInstance().token as String

        task.activity.salvaTokenDevice(token)
        task.activity.carregarTelaViaNotificacao()
    }
}
