/*
 * Holds id, nome and email; toString returns only nome.
 */
package com.zaldatro.cliente.domain

class Zaldatro {
    var id: String = ""
    var nome: String = ""
    var email: String = ""

    override fun toString(): String {
        return nome
    }
}
