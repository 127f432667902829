/*
 * Plain mutable pair of the email and senhaRandomica strings, with no logic.
 */
package com.zaldatro.cliente.domain

class UsuarioLoginface {
    var email: String = ""
    var senhaRandomica: String = ""
}
