package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.domain.CentroCusto
import com.zaldatro.cliente.domain.ResponseStatus

import org.json.JSONObject

class CentroDeCustoService{

    fun listarCentroDeCustoApi(context:Context): ResponseStatus {
        val jsonWebService = JsonWebService()
        val requisicao = HashMap<String, String>()
        val respostaStatus = ResponseStatus()

        AppSession.carregarSessaoSalvaEmDisco(context);

        if(AppSession.transportadora!=null){
            requisicao["transportadora"] = AppSession.transportadora
        }

        // Efetuando requisição à Api
        val json = jsonWebService.webPost("listarCentroCustosCliente", requisicao)

        if (json == null || json.isEmpty()) {
            respostaStatus.status = false;
            respostaStatus.mensagem = "Problemas com a conexão"

            return respostaStatus;
        }

        val jsonObj = JSONObject(json)
        // Parsing throws if the body is not valid JSON or lacks "success"; nothing here catches
        // it.
        val sucess  = jsonObj.getBoolean("success")

        //  Caso falha, a mensagem de erro é retornada
        if(!sucess){
            respostaStatus.status = false;
            val mensagem = jsonObj.getString("msg")
            respostaStatus.mensagem = mensagem;

            return respostaStatus
        }

        val listaCentroCustos = ArrayList<CentroCusto>()

        //  Obtendo a lista de centro de custos salvos pelo usuário,
        //  extraindo somente o valor da chave 'centroCustos', resgatada do objeto JSON
        if(!jsonObj.isNull("centroCustos")){
            val centroCustos = jsonObj.getJSONArray("centroCustos")

            //  Percorrendo a lista de centro de custos e, para cada centro de custo salvo, uma
            //  instância do tipo CentroCusto será criada e populada.
            //  Esta lista será retornada pelo método.

            for (i in 0..centroCustos.length() - 1) {
                val centroCusto = CentroCusto()
                val cc = centroCustos.getJSONObject(i)

                //  Descrição do centro de custo
                if(!cc.isNull("descricao")){
                    centroCusto.descricao = cc.getString("descricao")
                }

                //  ID do centro de custo
                if(!cc.isNull("id")){
                    // Entries without id keep the CentroCusto default, so several items may share
                    // it.
                    centroCusto.id = cc.getLong("id")
                }

                listaCentroCustos.add(centroCusto)
            }
        }


        respostaStatus.status = true
        respostaStatus.resultado = listaCentroCustos
        return respostaStatus
    }

}
