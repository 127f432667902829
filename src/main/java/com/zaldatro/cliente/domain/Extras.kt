/*
 * Holds two string lists, caminho and data, as plain mutable fields.
 */
package com.zaldatro.cliente.domain

class Extras {
    var caminho: ArrayList<String> = ArrayList()
    var data: ArrayList<String> = ArrayList()
}
