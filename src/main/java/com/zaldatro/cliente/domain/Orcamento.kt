/*
 * Holds a quote's value, distance, end time and estimated duration.
 */
package com.zaldatro.cliente.domain

/*
* Order/small quote
*/
class Orcamento {
    var valor: Double = 0.0
    var distancia: Double = 0.0
    var horaTermino: String = ""
    var duracaoEstimada: String = ""
}
