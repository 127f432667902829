/*
 * Fetches the cities available for the saved carrier from "listarCidadesDisponiveis" and returns
 * them, sorted by name, as an array of Cidade inside a ResponseStatus. An empty body or a false
 * "success" flag returns a failed status instead.
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.domain.Cidade
import com.zaldatro.cliente.domain.ResponseStatus

import java.util.HashMap

import org.json.JSONObject

class ListarCidadesService {

    fun listarCidadesApi(context: Context): ResponseStatus {
        val service = JsonWebService()
        val map = HashMap<String, String>()
        val status = ResponseStatus()

        // Carrega a sessão salva em disco
        AppSession.carregarSessaoSalvaEmDisco(context)

        if (AppSession.transportadora != null)
            map["transportadora"] = AppSession.transportadora

        val returnString = service.webPost("listarCidadesDisponiveis", map)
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

        // A missing or null "cidades" entry leaves this array empty, so the call still succeeds
        // with no cities. Each += copies the array into a new one that is one element longer.
        var lista = arrayOf<Cidade>()
        if (!json.isNull("cidades")) {
            val jsonArrayLista = json.getJSONArray("cidades")

            for (i in 0 until jsonArrayLista.length()) {
                val itensCidade = jsonArrayLista.getJSONObject(i)

                val cidade = Cidade()

                // Missing fields keep the Cidade defaults rather than failing the whole list.
                if (!itensCidade.isNull("nome"))
                    cidade.nome = itensCidade.getString("nome")

                if (!itensCidade.isNull("identificador"))
                    cidade.identificador = itensCidade.getString("identificador")

                lista += cidade
            }
        }

        status.status = true
        // Sorting is skipped for zero or one city; for ["Santos", "Campinas"] the result is
        // ["Campinas", "Santos"].
        if (lista.size > 1)
            lista.sortBy { it.nome }
        status.resultado = lista

        return status
    }

}
