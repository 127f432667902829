/*
 * Mutable card record holding holder, address, phone and printed-card data, with a helper that
 * builds a masked label from numeroImpresso. The helper returns the label without storing it,
 * while toString shows descricao, so a caller must copy the label into descricao for it to
 * display.
 */
package com.zaldatro.cliente.domain

class Cartao {
    var id: Long? = null
    var descricao: String = ""
    var nome: String = ""
    var nomeImpresso: String = ""
    var endereco: String = ""
    var cidade: String = ""
    var uf: String = ""
    var bairro: String = ""
    var celular: Long = 0
    var telefone: Long = 0
    var cep: Long = 0
    var codigo: Long = 0
    var ddCelular: Long = 0
    var ddTelefone: Long = 0
    var cpf: Long = 0
    var numeroImpresso: String = ""
    var vencimento: String = ""
    var enderecoNum: Long = 0


    override fun toString(): String {
        return descricao
    }

    /**
     * Picks a brand from the first one or two characters plus the length, then appends the last
     * four characters; for example "4111111111111111" (16 long, starts with 4) gives "VISA *****
     * 1111".
     */
    fun gerarDescricaoCartao(): String {

        var prefixoNumeroCartao1 = numeroImpresso.substring(0, 1)
        // Both prefixes are taken before any branch runs, so a numeroImpresso shorter than two
        // characters makes substring throw StringIndexOutOfBoundsException; every branch also
        // takes the last four characters, which needs a length of at least four.
        var prefixoNumeroCartao2 = numeroImpresso.substring(0, 2)
        var tamanhoNumeroCartao = numeroImpresso.length

        // Branches are tested in order; a 15-character number starting 37 gives "AMEX ***** " plus
        // its last four, while a 19-character number starting with 4 falls through to the generic
        // label, which has two spaces after CARTAO.
        return if (prefixoNumeroCartao1 == "4" && tamanhoNumeroCartao == 16) { //Visa
            "VISA ***** " + numeroImpresso.substring(
                tamanhoNumeroCartao - 4,
                tamanhoNumeroCartao
            )
        } else if (prefixoNumeroCartao1 == "4" && tamanhoNumeroCartao == 13) { //Visa
            "VISA ***** " + numeroImpresso.substring(
                tamanhoNumeroCartao - 4,
                tamanhoNumeroCartao
            )
        } else if (prefixoNumeroCartao1 == "5" && tamanhoNumeroCartao == 16) { //MasterCard
            "MASTERCARD ***** " + numeroImpresso.substring(
                tamanhoNumeroCartao - 4,
                tamanhoNumeroCartao
            )
        } else if (prefixoNumeroCartao2 == "34" && tamanhoNumeroCartao == 15) { //American
            "AMEX ***** " + numeroImpresso.substring(
                tamanhoNumeroCartao - 4,
                tamanhoNumeroCartao
            )
        } else if (prefixoNumeroCartao2 == "37" && tamanhoNumeroCartao == 15) { //American
            "AMEX ***** " + numeroImpresso.substring(
                tamanhoNumeroCartao - 4,
                tamanhoNumeroCartao
            )
        } else {
            "CARTAO  ***** " + numeroImpresso.substring(
                tamanhoNumeroCartao - 4,
                tamanhoNumeroCartao
            )
        }

    }
}
