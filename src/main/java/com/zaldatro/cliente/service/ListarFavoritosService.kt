/*
 * Fetches the client's saved favourite addresses from "listarFavoritosCliente", sending the filter
 * text and the saved carrier. It returns them as an ArrayList of Favoritos in a ResponseStatus. An
 * empty body gives a connection-error status, and a false "success" flag passes the server's
 * message back.
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.google.android.gms.maps.model.LatLng
import com.zaldatro.cliente.domain.Favoritos
import com.zaldatro.cliente.domain.ResponseStatus

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class ListarFavoritosService {

    fun requisitarFavoritos(context: Context, filtro: String): ResponseStatus {
        val service = JsonWebService()
        val map = HashMap<String, String>()
        val status = ResponseStatus()

        map["filtro"] = filtro

        // Carrega a sessão salva em disco
        AppSession.carregarSessaoSalvaEmDisco(context)

        if (AppSession.transportadora != null)
            map["transportadora"] = AppSession.transportadora

        val returnString = service.webPost("listarFavoritosCliente", map)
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

        // Unlike the city and contract lists, "favoritos" is required here: without it
        // getJSONArray throws instead of yielding an empty list.
        val favoritosArray = json.getJSONArray("favoritos")
        val lista = ArrayList<Favoritos>()

        for (i in 0 until favoritosArray.length()) {
            val jsonFavoritos = favoritosArray.getJSONObject(i)

            val favoritos = Favoritos()
            if (!jsonFavoritos.isNull("rua"))
                favoritos.rua = jsonFavoritos.getString("rua")
            if (!jsonFavoritos.isNull("numero"))
                favoritos.numero = jsonFavoritos.getString("numero")
            if (!jsonFavoritos.isNull("complemento"))
                favoritos.complemento = jsonFavoritos.getString("complemento")
            // A position is built only when both coordinates are present; if either is null,
            // latLng keeps its default. So an entry with a latitude but no longitude gets no
            // position.
            if (!jsonFavoritos.isNull("latitude") && !jsonFavoritos.isNull("longitude"))
                favoritos.latLng = LatLng(jsonFavoritos.getDouble("latitude"), jsonFavoritos.getDouble("longitude"))
            if (!jsonFavoritos.isNull("responsavelNome"))
                favoritos.responsavelNome = jsonFavoritos.getString("responsavelNome")
            if (!jsonFavoritos.isNull("responsavelTelefone"))
                favoritos.responsavelTelefone = jsonFavoritos.getString("responsavelTelefone")
            // The server's "qtd" field fills quantidade; like the other fields it is optional and
            // left at its default when null.
            if (!jsonFavoritos.isNull("qtd"))
                favoritos.quantidade = jsonFavoritos.getInt("qtd")
            lista.add(favoritos)
        }

        status.resultado = lista
        status.status = true

        return status
    }

}
