/*
 * Sends a new cost center description to the "adicionarCentroCustos" remote call and turns the
 * JSON reply into a ResponseStatus, where status marks success and mensagem holds the failure
 * text.
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.domain.ResponseStatus

import org.json.JSONObject

class AdicionarCentroDeCustoService{

    fun adicionarCentroDeCustoApi(context:Context, descricao: String): ResponseStatus {
        val jsonWebService = JsonWebService()
        val requisicao = HashMap<String, String>()
        val respostaStatus = ResponseStatus()

        // Estabelecendo parâmetros da requisição
        requisicao["descricao"] = descricao

        // The session is loaded before the transportadora check, so that check reads whatever this
        // call leaves in AppSession; the key is omitted when the value is null.
        AppSession.carregarSessaoSalvaEmDisco(context);

        if(AppSession.transportadora!=null){
            requisicao["transportadora"] = AppSession.transportadora
        }

        val json = jsonWebService.webPost("adicionarCentroCustos", requisicao)

        // A null or empty reply counts as a connection problem and returns before parsing, because
        // JSONObject would throw on an empty string.
        if (json == null || json.isEmpty()) {
            respostaStatus.status = false;
            respostaStatus.mensagem = "Problemas com a conexão"

            return respostaStatus;
        }

        val jsonObj = JSONObject(json)
        val sucess  = jsonObj.getBoolean("success")

        if(!sucess){
            respostaStatus.status = false;
            val mensagem = jsonObj.getString("msg")
            respostaStatus.mensagem = mensagem

            return respostaStatus
        }

        respostaStatus.status = true;
        return respostaStatus
    }

}
