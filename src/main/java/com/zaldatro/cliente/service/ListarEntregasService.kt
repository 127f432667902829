/*
 * Loads one page of orders from "listarPedidos", starting at the given offset, and returns them in
 * a ResponseStatusLista along with whether more pages exist. The caller passes the returned offset
 * back to request the next page, since it is advanced by the number of orders just received.
 * Connection problems and a false "success" flag yield a failed result with a message.
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.ResponseStatusLista
import com.zaldatro.cliente.domain.Status

import java.util.HashMap

import org.json.JSONObject

class ListarEntregasService {

    fun listarEntregasApi(context: Context, offset: Int): ResponseStatusLista {
        val service = JsonWebService()
        val map = HashMap<String, String>()
        val lista = ResponseStatusLista()

        // Define o offset na requisição
        map["offset"] = offset.toString()

        // Carrega a sessão salva em disco
        AppSession.carregarSessaoSalvaEmDisco(context)

        if (AppSession.transportadora != null)
            map["transportadora"] = AppSession.transportadora

        val returnString = service.webPost("listarPedidos", map)
        if (returnString.isNullOrEmpty()) {
            lista.status = false
            lista.mensagem = "Problemas com a conexão"
            return lista
        }

        val json = JSONObject(returnString)
        val retornoCritica = json.getBoolean("success")
        if (!retornoCritica) {
            lista.status = false
            val mensagem = json.getString("msg")
            lista.mensagem = mensagem
            return lista
        }

        // Both "pedidos" and "hasMore" are required, and org.json throws if either is missing.
        // This differs from the optional fields read for each order below.
        val jsonArrayLista = json.getJSONArray("pedidos")
        val hasMore = json.getBoolean("hasMore")
        for (i in 0 until jsonArrayLista.length()) {
            val itensEntrega = jsonArrayLista.getJSONObject(i)

            val entrega = Entrega()

            if (!itensEntrega.isNull("id"))
                entrega.id = itensEntrega.getLong("id")

            if (!itensEntrega.isNull("dataFormatada"))
                entrega.dataInclusao = itensEntrega.getString("dataFormatada")

            if (!itensEntrega.isNull("horaFormatada"))
                entrega.horaInclusao = itensEntrega.getString("horaFormatada")

            if (!itensEntrega.isNull("valor"))
                entrega.valor = itensEntrega.getDouble("valor")

            // Every order must carry a "status" object, or getJSONObject throws; its id and
            // description are optional.
            val jsonStatus = itensEntrega.getJSONObject("status")
            val status = Status()
            if (!jsonStatus.isNull("id"))
                status.id = jsonStatus.getInt("id")
            if (!jsonStatus.isNull("descricao"))
                status.descricao = jsonStatus.getString("descricao")
            entrega.status = status

            if (!itensEntrega.isNull("cancelado"))
                entrega.cancelada = itensEntrega.getBoolean("cancelado")

            lista.lista.add(entrega)
        }

        if (hasMore) {
            lista.hasMore = true
            // The next offset counts the orders actually received: offset 20 with 10 orders gives
            // 30. When hasMore is false the offset is left untouched.
            lista.offset = offset + jsonArrayLista.length()
        }
        else
            lista.hasMore = false
        lista.status = true

        return lista
    }

}
