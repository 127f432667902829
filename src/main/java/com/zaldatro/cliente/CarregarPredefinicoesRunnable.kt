/*
 * Applies a carrier's preset configuration to the shared AppSession on the UI thread, after the
 * fetch has run in the background. A failed response only shows a warning toast. Otherwise it
 * reloads the saved session from disk, overwrites the city, service and payment flags, and saves
 * the session back. It then closes the dialog and starts the logo download. When the flow began
 * from automatic login, it either opens the create step or logs in again with the stored
 * credentials.
 */
package com.zaldatro.cliente

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.zaldatro.cliente.domain.Predefinicoes
import com.zaldatro.cliente.domain.ResponseStatus
import com.zaldatro.cliente.service.AppSession
import com.zaldatro.cliente.util.DownloadImageTask

import es.dmoral.toasty.Toasty

/**
 * Built by CarregarPredefinicoesTask and posted with runOnUiThread, so every view and dialog call
 * below runs on the UI thread.
 */
class CarregarPredefinicoesRunnable(private val task: CarregarPredefinicoesTask, private val carregarPredefinicoesApi: ResponseStatus) : Runnable {
    override fun run() {
        if(!carregarPredefinicoesApi.status) {
            Toasty.warning(task.activity, carregarPredefinicoesApi.mensagem, Toast.LENGTH_SHORT, true).show();
            return
        }

        // The cast holds only for a successful response; it is reached after the status check
        // above.
        val predefinicoes = carregarPredefinicoesApi.resultado as Predefinicoes

        // The session is loaded before any field is set. Fields not written here, such as the
        // stored user id and password, then keep their disk values when the session is saved again
        // below.
        AppSession.carregarSessaoSalvaEmDisco(task.activity)

        // An empty description or identifier leaves the previous fixed city in place instead of
        // blanking it.
        if (predefinicoes.descricao != "") {
            AppSession.cidadeFixaNome = predefinicoes.descricao
        }

        if (predefinicoes.identificador != "") {
            AppSession.cidadeFixaIdentificador = predefinicoes.identificador
        }

        AppSession.servicoZaldatro = predefinicoes.zaldatro
        AppSession.servicoMototaxi = predefinicoes.mototaxi
        AppSession.servicoBicicleta = predefinicoes.bicicleta
        AppSession.servicoCarro = predefinicoes.carro
        AppSession.servicoVan = predefinicoes.van
        AppSession.servicoCaminhao = predefinicoes.caminhao
        // Concierge is switched off on every preset load, whatever the server sends.
        AppSession.servicoConcierge = false


        AppSession.pagamentoFaturado = predefinicoes.pagamentoFaturado
        AppSession.pagamentoCartao = predefinicoes.pagamentoCartao
        AppSession.pagamentoDinheiro = predefinicoes.pagamentoDinheiro
        AppSession.pagamentoMaquinaCartao = predefinicoes.pagamentoMaquinaCartao

        AppSession.transportadora = task.transportadora
        AppSession.armazenarSessaoEmDisco(task.activity)

        // The dialog closes before any screen change or login, so efetuarLogin below receives an
        // already dismissed dialog.
        task.dialogBuilder.dismiss()

        if(predefinicoes.urlLogo != null) {
            DownloadImageTask(task.activity.findViewById(R.id.toolbar_image_top) as ImageView, 150).execute(predefinicoes.urlLogo)
        }

        if(task.veioDoLoginAutomatico) {
            val usuarioEmail = AppSession.usuarioId
            val usuarioSenha = AppSession.usuarioSenha

            // If either stored credential is null, the login hint is shown and the create step
            // opens. If both exist, the list step is set first, so the login result handler routes
            // to the delivery list.
            if (usuarioEmail == null || usuarioSenha == null) {
                (task.activity.findViewById(R.id.txt_efetue_login) as TextView).visibility = View.VISIBLE

                task.activity.mudarPassoTela(task.activity.PASSO_CRIAR)
                task.activity.mudarFragment(task.activity.frCriarEntrega)
            }
            else {
                task.activity.mudarPassoTela(task.activity.PASSO_LISTA)
                task.activity.efetuarLogin(usuarioEmail, usuarioSenha, task.dialogBuilder, false)
            }

        }

    }
}
