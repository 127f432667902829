/*
 * Posts a depoimento text with an id and a status to the adicionarDepoimento endpoint and reports
 * the outcome as a ResponseStatus. The session saved on disk is loaded first, so the
 * transportadora goes along when there is one. An empty reply gives a connection-problem message,
 * and a false success passes the server's msg through. On success, status is set to true and
 * resultado is left unset.
 */
package com.zaldatro.cliente.service

import android.content.Context
import com.zaldatro.cliente.domain.ResponseStatus
import org.json.JSONObject

class DepoimentoService {

    fun enviarDepoimentoApi(context: Context, id: String, status: String, depoimento: String): ResponseStatus {

        val service = JsonWebService()
        val parametros = HashMap<String, String>()
        val responseStatus = ResponseStatus()

        parametros["id"] = id
        parametros["status"] = status
        parametros["text"] = depoimento

        AppSession.carregarSessaoSalvaEmDisco(context)
        if (AppSession.transportadora != null) {
            parametros["transportadora"] = AppSession.transportadora!!
        }

        val resposta = service.webPost(NOME_API_ENVIAR_DEPOIMENTO, parametros)

        if (resposta.isNullOrEmpty()) {
            responseStatus.status = false
            responseStatus.mensagem = "Problemas com a conexão"
            return responseStatus
        }

        // A reply that is not JSON, or that lacks success, throws JSONException rather than
        // returning a failed status.
        val json = JSONObject(resposta)

        val sucesso = json.getBoolean("success")

        if (!sucesso) {

            val msgErro = json.getString("msg")

            responseStatus.status = false
            responseStatus.mensagem = msgErro

            return responseStatus

        }

        responseStatus.status = true
        return responseStatus

    }

    companion object {
        val NOME_API_ENVIAR_DEPOIMENTO = "adicionarDepoimento"
    }

}
