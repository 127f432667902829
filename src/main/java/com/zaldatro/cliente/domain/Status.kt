package com.zaldatro.cliente.domain

/**
 * Status of an order: 1 pending, 2 confirmed, 3 on its way, 4 finished.
 */
class Status {
    /**
     * A new Status has id 0 and an empty description until they are set.
     */
    var id: Int = 0
    var descricao: String = ""
}
