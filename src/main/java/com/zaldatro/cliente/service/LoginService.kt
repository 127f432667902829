/*
 * Logs in by posting the username, password, app version data and saved carrier to "login". On
 * success it returns a RetornoLogin telling whether the account belongs to a company and, when
 * sent, the carrier id. Otherwise it returns a failed status with the server's message or a
 * connection error.
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.BuildConfig
import com.zaldatro.cliente.domain.ResponseStatus
import com.zaldatro.cliente.domain.RetornoLogin

import java.util.HashMap

import org.json.JSONObject

class LoginService {

    fun efetuarLoginApi(context: Context, id: String, senha: String): ResponseStatus {
        val service = JsonWebService()
        val map = HashMap<String, String>()
        val status = ResponseStatus()

        map["username"] = id
        map["password"] = senha
        // The build's version number and description are sent with a fixed flavor.
        map["androidAppVersionNumber"] = BuildConfig.VERSION_CODE.toString()
        map["androidAppVersionDescription"] = BuildConfig.VERSION_NAME
        map["androidAppFlavor"] = "appClienteExemplo"

        // Carrega a sessão salva em disco
        AppSession.carregarSessaoSalvaEmDisco(context)

        if (AppSession.transportadora != null)
            map["transportadora"] = AppSession.transportadora

        val returnString = service.webPost("login", map)
        if (returnString.isNullOrEmpty()) {
            status.status = false
            status.mensagem = "Problemas com a conexão"
            return status
        }

        val json = JSONObject(returnString)
        val retornoCritica = json.getBoolean("success")
        if (!retornoCritica) {
            status.status = false
            val mensagem = json.getString("msg")
            status.mensagem = mensagem
            return status
        }

        val retorno = RetornoLogin()

        // The company flag depends only on "empresa" being present and non-null, not on its value:
        // {"empresa": false} still sets it to true.
        retorno.loginDeContaEmpresa = false
        if (!json.isNull("empresa"))
            retorno.loginDeContaEmpresa = true
        // Without "idTransportadora" the field keeps its RetornoLogin default.
        if (!json.isNull("idTransportadora"))
            retorno.idTransportadora = json.getString("idTransportadora")

        status.resultado = retorno
        status.status = true

        return status
    }

}
