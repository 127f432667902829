/*
 * Mutable holder of boolean option flags, each starting false, plus three string fields; it has no
 * logic, so callers set and read every property directly.
 */
package com.zaldatro.cliente.domain

class Predefinicoes {
    var concierge: Boolean = false
    var zaldatro: Boolean = false
    var bicicleta: Boolean = false
    var mototaxi: Boolean = false
    var carro: Boolean = false
    var van: Boolean = false
    var caminhao: Boolean = false
    var pagamentoDinheiro: Boolean = false
    var pagamentoCartao: Boolean = false
    var pagamentoMaquinaCartao: Boolean = false
    var pagamentoFaturado: Boolean = false
    var identificador: String = ""
    var descricao: String = ""
    var urlLogo: String = ""
}
