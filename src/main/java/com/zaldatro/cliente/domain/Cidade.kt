/*
 * Mutable city record whose toString returns only nome.
 */
package com.zaldatro.cliente.domain

class Cidade {

    var identificador: String = ""
    var nome: String = ""

    override fun toString(): String {
        return nome
    }
}
