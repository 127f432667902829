/*
 * Checks a voucher with the server for the current carrier and number of stops, reporting only
 * whether it was accepted or the server's rejection message.
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.domain.ResponseStatus

import org.json.JSONObject

class VoucherService {
  fun validarVoucherApi(context: Context, voucher: String, quantidadeEnderecos: String): ResponseStatus {
    val jsonWebService= JsonWebService()
    val parametros:MutableMap<String,String>
    parametros= HashMap()
    val response= ResponseStatus()

    // The session is reloaded from disk so the carrier read next is current. Without a saved
    // carrier, the parameter is omitted.
    AppSession.carregarSessaoSalvaEmDisco(context)
    if(AppSession.transportadora != null) parametros["transportadora"]=AppSession.transportadora!!

    parametros["voucher"]=voucher
    parametros["qtdPontos"]=quantidadeEnderecos

    val resposta = jsonWebService.webPost("validarVoucher", parametros)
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
    // No resultado is set on success, so callers get only status true.
    response.status=true

    return response
  }
}
