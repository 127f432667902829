/*
 * Cancels a delivery by posting its id to the "alterarPedido" remote call with tipo set to
 * "CANCELAR", and returns a ResponseStatus that either marks success or carries a message.
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.domain.ResponseStatus

import org.json.JSONObject

class CancelarEntregaService{
    fun cancelarEntregaApi(context:Context, id: String): ResponseStatus {
        val jsonWebService = JsonWebService()
        val requisicao = HashMap<String, String>()
        val respostaStatus = ResponseStatus()

        // Estabelecendo parâmetros da requisição
        requisicao["entrega"] = id

        // The session is loaded first, so the transportadora check reads the state this call
        // leaves, and the key is skipped when it is null.
        AppSession.carregarSessaoSalvaEmDisco(context);

        if(AppSession.transportadora!=null){
            requisicao["transportadora"] = AppSession.transportadora
        }

        // tipo is fixed to CANCELAR here, and the caller cannot pass any other value.
        requisicao["tipo"] = "CANCELAR"

        val json = jsonWebService.webPost("alterarPedido", requisicao)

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
            respostaStatus.mensagem = mensagem;

            return respostaStatus
        }

        respostaStatus.status = true
        return respostaStatus
    }
}
