/*
 * Asks the "buscarCep" remote call for the address of a postal code and maps the reply into a CEP
 * object stored in ResponseStatus.resultado. A failed connection or a refusal from the server
 * returns status false with a message and no result.
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.domain.CEP
import com.zaldatro.cliente.domain.ResponseStatus

import org.json.JSONObject

class BuscaPorCepService{

    /**
     * Chama webservice para requisitar endereço baseado no cep
     */
    fun requisitarCepParaApi(context:Context, cep: String): ResponseStatus {
        val jsonWebService = JsonWebService()
        val requisicao = HashMap<String, String>()
        val respostaStatus = ResponseStatus()

        //Estabelecendo parâmetros da requisição
        requisicao["cep"] = cep

        AppSession.carregarSessaoSalvaEmDisco(context);

        if(AppSession.transportadora!=null){
            requisicao["transportadora"] = AppSession.transportadora
        }

        val json = jsonWebService.webPost("buscarCep", requisicao)

        // A null or empty reply stops here as a connection problem, before JSONObject parsing,
        // which would throw on it.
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

        // Street and coordinates come from the nested "local" object, which getJSONObject requires
        // to exist, while cidade and uf are read from the top level of the reply.
        val local = jsonObj.getJSONObject("local");

        val cep_res = CEP();

        // Each field is copied only when its key is present and not JSON null, so missing values
        // keep whatever CEP() starts with.
        if(!local.isNull("rua")){
            cep_res.rua = local.getString("rua")
        }

        if(!jsonObj.isNull("cidade")){
            cep_res.cidade = jsonObj.getString("cidade")
        }

        if(!jsonObj.isNull("uf")){
            cep_res.uf = jsonObj.getString("uf")
        }

        if(!local.isNull("latitude")){
            cep_res.latitude = local.getDouble("latitude")
        }

        if(!local.isNull("longitude")){
            cep_res.longitude = local.getDouble("longitude")
        }

        respostaStatus.status = true
        respostaStatus.resultado = cep_res

        return respostaStatus
    }
}
