/*
 * Login reply holding the loginDeContaEmpresa flag and the idTransportadora string.
 */
package com.zaldatro.cliente.domain

class RetornoLogin {
    var loginDeContaEmpresa: Boolean = false
    var idTransportadora: String = ""
}
