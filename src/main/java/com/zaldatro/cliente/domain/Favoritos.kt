/*
 * Describes a saved favourite address with its responsible person and usage count. toString turns
 * these fields into multi-line display text, or into an empty string when rua is empty.
 */
package com.zaldatro.cliente.domain

import com.google.android.gms.maps.model.LatLng

class Favoritos {
    var quantidade: Int = 0
    var rua: String = ""
    var numero: String = ""
    var complemento: String = ""
    var responsavelNome: String = ""
    var responsavelTelefone: String = ""
    var latLng: LatLng = LatLng(0.0, 0.0)

    /**
     * Streets longer than 30 characters are cut to 30 and followed by "... " and the number. The
     * phone appears only when a name is present, and quantidade 1 gets the singular "vez".
     */
    override fun toString(): String {
        var favDescricao: String = ""
        if (this.rua != "") {
            if (this.rua.length > 30)
                favDescricao = this.rua.take(30) + "... " + numero
            else
                favDescricao = this.rua + ", " + numero
            if (responsavelNome != "") {
                favDescricao = favDescricao + "\n" + responsavelNome
                if (responsavelTelefone != "") {
                    favDescricao = favDescricao + " - " + responsavelTelefone
                }
            } else {
                favDescricao = favDescricao + "\n(responsável não informado)"
            }
            if (quantidade == 1)
                favDescricao = favDescricao + "\n(Utilizado 1 vez)"
            else
                favDescricao = favDescricao + "\n(Utilizado " + quantidade + " vezes)"
        }
        return favDescricao
    }
}
