/*
 * Registers a new account through the "cadastrar" remote call and reports the outcome as a
 * ResponseStatus with no result object. Every argument is sent as a string in one map, and the
 * company fields are added only for account type "C".
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.domain.ResponseStatus

import org.json.JSONObject

class CadastroService{

    fun efetuarCadastroApi(context:Context,email: String,
                           password: String,
                           nome: String,
                           telefone: String,
                           type: String,
                           nomeEmpresa: String,
                           cnpj: String,
                           cidade: String
    ): ResponseStatus {

        val jsonWebService = JsonWebService()
        val requisicao = HashMap<String, String>()
        val respostaStatus = ResponseStatus()

        // The session is loaded before the transportadora check, and that key is left out when
        // AppSession has no value for it.
        AppSession.carregarSessaoSalvaEmDisco(context);

        if(AppSession.transportadora!=null){
            requisicao["transportadora"] = AppSession.transportadora
        }

        // Estabelecendo parâmetros da requisição
        requisicao["new_email"] = email
        requisicao["new_password"] = password
        requisicao["new_user_name"] = nome
        requisicao["new_user_fone"] = telefone
        requisicao["new_user_type"] = type


        // For any other type, the company name, cnpj and city arguments are ignored. For example,
        // type "C" sends eight keys, or nine with transportadora, and other types send five or
        // six.
        if(type == "C") {
            requisicao["new_company_name"] = nomeEmpresa
            requisicao["new_cnpj"] = cnpj
            requisicao["cidade"] = cidade
        }

        val json = jsonWebService.webPost("cadastrar", requisicao)

        if (json == null || json.isEmpty()) {
            respostaStatus.status = false;
            respostaStatus.mensagem = "Problemas com a conexão"

            return respostaStatus;
        }

        val jsonObj = JSONObject(json)

        val sucess  = jsonObj.getBoolean("success")

        // On failure the server's "msg" text is passed through unchanged, and getString throws if
        // that key is missing.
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
