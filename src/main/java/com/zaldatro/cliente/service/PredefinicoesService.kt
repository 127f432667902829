/*
 * Fetches the app's presets from the server and maps them onto a Predefinicoes object wrapped in a
 * ResponseStatus. The request carries the optional carrier plus build identifiers. An empty reply
 * or a success of false yields status false with a message; otherwise the result is status true
 * with the filled presets as resultado.
 */
package com.zaldatro.cliente.service

import com.zaldatro.cliente.BuildConfig
import com.zaldatro.cliente.domain.Predefinicoes
import com.zaldatro.cliente.domain.ResponseStatus

import org.json.JSONObject

class PredefinicoesService {
  fun carregarPredefinicoesApi(transportadora: String?): ResponseStatus {
    val jsonWebService= JsonWebService()
    val parametros:MutableMap<String,String>
    parametros= HashMap()
    val response= ResponseStatus()
    // A null carrier is left out of the request entirely rather than sent as an empty value.
    if(transportadora!=null) parametros["transportadora"]=transportadora
    // The server receives the build's version number, description and flavor as plain strings on
    // every call.
    parametros["androidAppVersionNumber"]=BuildConfig.VERSION_CODE.toString()
    parametros["androidAppVersionDescription"]=BuildConfig.VERSION_NAME

    parametros["androidAppFlavor"]=BuildConfig.FLAVOR
    val resposta = jsonWebService.webPost("carregarPredefinicoesApp", parametros)
    // Null and empty replies are both treated as a connection failure, before any JSON parsing is
    // attempted.
    if(resposta.isNullOrEmpty()) {
      response.status=false
      response.mensagem="Problemas com a conexão"
      return response
    }

    val jsonObject= JSONObject(resposta)
    if(!jsonObject.getBoolean("success")) {
      response.status=false
      response.mensagem=jsonObject.getString("msg")
      return response
    }

    val predefinicoes=Predefinicoes()
    // The fixed-city block is optional: when it is absent or null, identificador and descricao
    // keep the values Predefinicoes starts with.
    if(!jsonObject.isNull("cidadeFixa")){
      val cidadeFixa=jsonObject.getJSONObject("cidadeFixa")
      if(!cidadeFixa.isNull("identificador")) predefinicoes.identificador= cidadeFixa.getString("identificador")
      if(!cidadeFixa.isNull("descricao")) predefinicoes.descricao= cidadeFixa.getString("descricao")
    }

    // Unlike cidadeFixa, this block is required, since getJSONObject throws JSONException when the
    // key is missing. Each flag is copied only if it is present and non-null.
    val opcoesHabilitadas=jsonObject.getJSONObject("opcoesHabilitadas")
    if(!opcoesHabilitadas.isNull("zaldatro")) predefinicoes.zaldatro=opcoesHabilitadas.getBoolean("zaldatro")
    if(!opcoesHabilitadas.isNull("mototaxi")) predefinicoes.mototaxi=opcoesHabilitadas.getBoolean("mototaxi")
    if(!opcoesHabilitadas.isNull("bicicleta")) predefinicoes.bicicleta=opcoesHabilitadas.getBoolean("bicicleta")
    if(!opcoesHabilitadas.isNull("carro")) predefinicoes.carro=opcoesHabilitadas.getBoolean("carro")
    if(!opcoesHabilitadas.isNull("van")) predefinicoes.van=opcoesHabilitadas.getBoolean("van")
    if(!opcoesHabilitadas.isNull("caminhao")) predefinicoes.caminhao=opcoesHabilitadas.getBoolean("caminhao")

    if(!jsonObject.isNull("urlLogo")) predefinicoes.urlLogo=jsonObject.getString("urlLogo")

    // This block is also required. For example, {"cartao":true,"dinheiro":null} sets
    // pagamentoCartao to true and leaves the other three payment fields as initialized.
    val formasPagamentoHabilitadas=jsonObject.getJSONObject("formasPagamentoHabilitadas")
    if(!formasPagamentoHabilitadas.isNull("faturado")) predefinicoes.pagamentoFaturado=formasPagamentoHabilitadas.getBoolean("faturado")
    if(!formasPagamentoHabilitadas.isNull("cartao")) predefinicoes.pagamentoCartao=formasPagamentoHabilitadas.getBoolean("cartao")
    if(!formasPagamentoHabilitadas.isNull("dinheiro")) predefinicoes.pagamentoDinheiro=formasPagamentoHabilitadas.getBoolean("dinheiro")
    if(!formasPagamentoHabilitadas.isNull("maquinaCartao")) predefinicoes.pagamentoMaquinaCartao=formasPagamentoHabilitadas.getBoolean("maquinaCartao")

    response.status=true
    response.resultado=predefinicoes

    return response
  }
}
