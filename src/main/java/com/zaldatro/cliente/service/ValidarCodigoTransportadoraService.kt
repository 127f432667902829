/*
 * Sends a carrier code to the server for validation and returns status true with the carrier id in
 * resultado when the code is accepted.
 */
package com.zaldatro.cliente.service

import com.zaldatro.cliente.domain.ResponseStatus

import org.json.JSONObject

class ValidarCodigoTransportadoraService {
  fun validarCodigoApi(codigo: String): ResponseStatus {
    val jsonWebService= JsonWebService()
    val parametros:MutableMap<String,String>
    parametros= HashMap()
    val response= ResponseStatus()
    parametros["codigo"]=codigo
    val resposta = jsonWebService.webPost("validarCodigoTransportadora", parametros)
    // An empty or absent reply counts as a connection problem.
    if(resposta.isNullOrEmpty()) {
      response.status=false
      response.mensagem="Problemas com a conexão"
      return response
    }

    val jsonObject= JSONObject(resposta)
    if(!jsonObject.getBoolean("success")){
      response.status=false
      response.mensagem=jsonObject.getString("msg")
      return response
    }
    // A successful reply without idTransportadora, or with it null, still gives status true but
    // leaves resultado unset.
    if(!jsonObject.isNull("idTransportadora")) response.resultado=jsonObject.getString("idTransportadora")
    response.status=true

    return response
  }
}
