/*
 * Success flag, message and an untyped result that starts as a plain Any.
 */
package com.zaldatro.cliente.domain

class ResponseStatus {
    var status: Boolean = false
    var mensagem: String = ""
    var resultado: Any = Any()
}
