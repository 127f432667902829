/*
 * Mutable address record with contact, street fields, coordinates, comment, andamento flag and a
 * Protocolo; latLng starts at exactly (0.0, 0.0), the value validaLatLngZerada checks for.
 */
package com.zaldatro.cliente.domain

import com.google.android.gms.maps.model.LatLng

class Endereco {

    var responsavelNome: String = ""
    var responsavelTelefone: String = ""
    var rua: String = ""
    var num: String = ""
    var compl: String = ""
    var cep: String = ""
    var latLng: LatLng = LatLng(0.0, 0.0)
    var comentario: String = ""
    var andamento: Boolean = false
    var protocolo: Protocolo = Protocolo()


    fun validaLatLngZerada(): Boolean {
        var result = false

        // Equality compares both coordinates exactly, so (0.0, 0.0001) counts as non-zero.
        if (latLng == LatLng(0.0, 0.0)) {
            result = true
        }
        return result
    }
}
