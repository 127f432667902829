package com.zaldatro.cliente.domain

class CEP {
    /**
     * Coordinates start at zero until a lookup fills them.
     */
    var latitude: Double = 0.toDouble()
    var longitude: Double = 0.toDouble()
    var rua: String = ""
    var cidade: String = ""
    var uf: String = ""
}
