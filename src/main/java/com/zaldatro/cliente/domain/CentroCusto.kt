package com.zaldatro.cliente.domain

class CentroCusto {
    var id: Long = 0
    var descricao: String = ""

    /**
     * Clears the choice: an empty description counts as no cost centre.
     */
    fun semCentroDeCusto() {
        id = 0
        descricao = ""
    }

    /**
     * Gives only the description, so a list shows it as the label, empty when nothing is chosen.
     */
    override fun toString(): String {
        return descricao
    }
}
