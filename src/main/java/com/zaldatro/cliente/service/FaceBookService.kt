/*
 * Trades an access token and user id for app credentials: both are posted to "facebookLogin",
 * along with the saved carrier when there is one. The reply becomes a ResponseStatus whose
 * resultado is a UsuarioLoginface holding the returned username and password, or a failed status
 * with a message.
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.domain.ResponseStatus
import com.zaldatro.cliente.domain.UsuarioLoginface

import java.util.HashMap

import org.json.JSONObject

class FaceBookService {

    fun buscarInfosUsuario(context: Context, token: String, id: String): ResponseStatus {
        val service = JsonWebService()
        val map = HashMap<String, String>()
        val status = ResponseStatus()

        map["accessToken"] = token
        map["userId"] = id

        // Carrega a sessão salva em disco para ter acesso a transportadora
        AppSession.carregarSessaoSalvaEmDisco(context)
        if (AppSession.transportadora != null)
            map["transportadora"] = AppSession.transportadora

        val returnString = service.webPost("facebookLogin", map)
        if (returnString.isNullOrEmpty()) {
            status.status = false
            status.mensagem = "Problemas com a conexão"
            return status
        }

        val json = JSONObject(returnString)
        // The outcome flag is read under "status", not "success" as in the other services. A
        // non-JSON body or a missing key makes org.json throw rather than return a failed status.
        val retornoCritica = json.getBoolean("status")
        if (!retornoCritica) {
            status.status = false
            val mensagem = json.getString("msg")
            status.mensagem = mensagem
            return status
        }

        val usuario = UsuarioLoginface()
        usuario.email = json.getString("username")
        usuario.senhaRandomica = json.getString("password")

        status.resultado = usuario
        status.status = true

        return status
    }

}
