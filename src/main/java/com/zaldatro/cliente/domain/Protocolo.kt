/*
 * Mutable record of a wait time, arrival and completion flags, several date strings, and an Extras
 * object created with each instance.
 */
package com.zaldatro.cliente.domain

class Protocolo {
    var tempoEspera: Int = 0
    var chegouNoLocal: Boolean = false
    var dataChegada: String = ""
    var dataFinalizacao: String = ""
    var concluido: Boolean = false
    var caminho: String = ""
    var dataAssinatura: String = ""
    var responsavel: String = ""
    var extras = Extras()
}
