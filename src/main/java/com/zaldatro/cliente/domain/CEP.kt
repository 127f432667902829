/*
 * Mutable holder for latitude, longitude, rua, cidade and uf, all defaulting to zero or empty.
 */
package com.zaldatro.cliente.domain

class CEP {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var rua: String = ""
    var cidade: String = ""
    var uf: String = ""
}
