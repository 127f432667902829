/*
 * Asks the server for a route between two coordinates. The encoded overview polyline comes back as
 * a string in ResponseStatus.resultado, or the result is status false with a message on an empty
 * reply or a negative status.
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.domain.ResponseStatus

import org.json.JSONObject

class RetornarRotaService {
  fun retornarRotaService(context: Context, origemLatitude: Double, origemLongitude: Double,
                          destinoLatitude: Double, destinoLongitude: Double): ResponseStatus {

    val jsonWebService= JsonWebService()
    val parametros:MutableMap<String,String>
    parametros= HashMap()
    val response= ResponseStatus()
    // Coordinates are sent via Double.toString, so -23.5 goes out as "-23.5".
    parametros["origemLatitude"]=origemLatitude.toString()
    parametros["origemLongitude"]=origemLongitude.toString()
    parametros["destinoLatitude"]=destinoLatitude.toString()
    parametros["destinoLongitude"]=destinoLongitude.toString()

    // The saved session is loaded first so that transportadora reflects what is on disk before it
    // is read.
    AppSession.carregarSessaoSalvaEmDisco(context)
    if(AppSession.transportadora != null) parametros["transportadora"]=AppSession.transportadora!!

    val resposta = jsonWebService.webPost("buscarRotaEntreLocais", parametros)
    if(resposta.isNullOrEmpty()) {
      response.status=false
      response.mensagem="Problemas com a conexão"
      return response
    }

    val jsonObject= JSONObject(resposta)
    // This endpoint reports its outcome under "status", not under "success" as the other services
    // read it.
    if(!jsonObject.getBoolean("status")){
      response.status=false
      response.mensagem=jsonObject.getString("msg")
      return response
    }
    response.resultado=jsonObject.getString("overviewPolyline")
    response.status=true

    return response
  }
}
