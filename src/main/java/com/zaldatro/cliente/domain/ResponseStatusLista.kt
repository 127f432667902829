/*
 * Reply holding a list of Entrega plus the paging fields hasMore and offset.
 */
package com.zaldatro.cliente.domain

import java.util.ArrayList

class ResponseStatusLista {
    var status: Boolean = false
    var mensagem: String = ""
    var lista = ArrayList<Entrega>()
    var hasMore: Boolean = false
    var offset: Int = 0
}
