/*
 * Fetches the contracted motoboys list by posting the saved carrier to
 * "listarMotoboysContratoCliente" and maps each returned entry to a Zaldatro with an id, name and
 * email. The list travels in a ResponseStatus. A blank reply or a false "success" flag returns a
 * failed status with a message instead.
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.domain.Zaldatro
import com.zaldatro.cliente.domain.ResponseStatus

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class ZaldatroContratoService {

    fun listarZaldatroContratoApi(context: Context): ResponseStatus {
        val service = JsonWebService()
        val map = HashMap<String, String>()
        val status = ResponseStatus()

        // Carrega a sessão salva em disco para ter acesso a transportadora
        AppSession.carregarSessaoSalvaEmDisco(context)
        if (AppSession.transportadora != null)
            map["transportadora"] = AppSession.transportadora

        val returnString = service.webPost("listarMotoboysContratoCliente", map)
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

        val lista = ArrayList<Zaldatro>()
        // A missing or null "motoboysContrato" entry is not an error: the call succeeds with an
        // empty list.
        if (!json.isNull("motoboysContrato")) {
            val jsonArrayLista = json.getJSONArray("motoboysContrato")

            for (i in 0 until jsonArrayLista.length()) {
                val itensZaldatro = jsonArrayLista.getJSONObject(i)

                val zaldatro = Zaldatro()

                // Each field is optional: the id is read as a string, and absent fields keep the
                // Zaldatro defaults.
                if (!itensZaldatro.isNull("id"))
                    zaldatro.id = itensZaldatro.getString("id")

                if (!itensZaldatro.isNull("nome"))
                    zaldatro.nome = itensZaldatro.getString("nome")

                if (!itensZaldatro.isNull("email"))
                    zaldatro.email = itensZaldatro.getString("email")

                lista.add(zaldatro)
            }
        }

        status.status = true
        status.resultado = lista

        return status
    }

}
