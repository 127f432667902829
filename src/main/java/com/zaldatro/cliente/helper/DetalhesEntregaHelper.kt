/*
 * Checks that a testimonial text is not empty and returns the result as a ResponseStatus.
 */
package com.zaldatro.cliente.helper

import com.zaldatro.cliente.domain.ResponseStatus

class DetalhesEntregaHelper {

    companion object {
        fun validarDepoimento(texto: String): ResponseStatus {
            val resposta = ResponseStatus()
            // mensagem is set even for valid text. Empty text leaves status at ResponseStatus's
            // default.
            resposta.mensagem = "campo obrigatório"

            if (texto != "") {
                resposta.status = true;
            }

            return resposta
        }
    }
}
