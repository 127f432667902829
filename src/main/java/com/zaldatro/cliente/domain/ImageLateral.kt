/*
 * Holds an image URL with its address tag, data and responsible person.
 */
package com.zaldatro.cliente.domain

class ImageLateral {
    var tagEndereco: String = ""
    var url: String = ""
    var data: String = ""
    var responsavel: String = ""
}
