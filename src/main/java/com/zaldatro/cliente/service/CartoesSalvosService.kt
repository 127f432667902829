package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.domain.Cartao
import com.zaldatro.cliente.domain.ResponseStatus

import org.json.JSONObject

class CartoesSalvosService{
    fun listarCartoesSalvosApi(context:Context): ResponseStatus {
        val jsonWebService = JsonWebService()
        val requisicao = HashMap<String, String>()
        val respostaStatus = ResponseStatus()

        AppSession.carregarSessaoSalvaEmDisco(context);

        if(AppSession.transportadora!=null){
            requisicao["transportadora"] = AppSession.transportadora
        }

        // Efetuando requisição à Api
        val json = jsonWebService.webPost("listarCartoesCliente", requisicao)

        if (json == null || json.isEmpty()) {
            respostaStatus.status = false;
            respostaStatus.mensagem = "Problemas com a conexão"

            return respostaStatus;
        }

        val jsonObj = JSONObject(json)

        // getBoolean throws if "success" is missing, and the exception propagates to the caller.
        val sucess  = jsonObj.getBoolean("success")

        if(!sucess){
            respostaStatus.status = false;
            val mensagem = jsonObj.getString("msg")
            respostaStatus.mensagem = mensagem;

            return respostaStatus
        }

        val listaCartoes = ArrayList<Cartao>()

        /**
         * Obtendo a lista de cartões salvos pelo usuário, extraindo
         * somente o valor da chave 'cartoes', resgatada do objeto JSON
         */
        if(!jsonObj.isNull("cartoes")){
            val cartoes = jsonObj.getJSONArray("cartoes")

            /**
             * Percorrendo a lista de cartões e, para cada cartão salvo, uma
             * instância do tipo Cartao será criada e populada.
             * Esta lista será retornada pelo método.
             */
            for (i in 0..cartoes.length() - 1) {
                val cartao = cartoes.getJSONObject(i)

                val item = Cartao()

                // Descrição do cartão
                if(!cartao.isNull("descricao")){
                    item.descricao = cartao.getString("descricao")
                }

                // ID do cartão
                if(!cartao.isNull("id")){
                    // A card without id keeps the Cartao default id.
                    item.id = cartao.getLong("id")
                }

                listaCartoes.add(item)
            }
        }

        respostaStatus.status = true
        respostaStatus.resultado = listaCartoes
        return respostaStatus
    }
}
