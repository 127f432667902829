/*
 * Stateless helpers in a companion object, each called on its own with no shared state. They cut
 * parts out of a comma and dash separated address string and build a Cartao from form strings,
 * converting numeric fields through FormatarTextHelper. They also turn date, time and card expiry
 * parts into slash or colon separated text. The rest check input or screen-state integers. Each
 * formatting call builds its own SimpleDateFormat or DecimalFormat, so no formatter instance is
 * shared.
 */
package com.zaldatro.cliente.helper

import com.zaldatro.cliente.domain.Cartao
import com.zaldatro.cliente.domain.ResponseStatus

import java.text.DecimalFormat
import java.text.SimpleDateFormat

class CriarEntregaHelper {

    companion object {

        /**
         * Takes the text from two characters after the first comma up to the first " -". If that
         * substring throws, it retries up to a plain "-", and returns null only when both throw.
         * For example, "Rua A, 123 - Centro" has the comma at 5 and " -" at 10, giving
         * substring(7, 10) = "123".
         */
        fun validaSeTemNumeroNoEndereco(enderecoCompleto: String): String? {
            return try {
                enderecoCompleto.substring(enderecoCompleto.indexOf(",") + 2, enderecoCompleto.indexOf(" -"))
            } catch (e: Exception) {
                try {
                    // This fallback covers a dash without a space before it, so "Rua A,
                    // 123-Centro" gives substring(7, 10) = "123".
                    enderecoCompleto.substring(enderecoCompleto.indexOf(",") + 2, enderecoCompleto.indexOf("-"))
                } catch (e: Exception) {
                    return null
                }
            }
        }

        /**
         * Keeps the text before the first "-", minus one character for the space before it. "Rua
         * A, 123 - Centro" has the dash at 11 and returns "Rua A, 123". With no dash the end index
         * is -2, so substring throws and the comma fallback runs.
         */
        fun resumeEnderecoCep(enderecoCompleto: String): String {
            return try {
                enderecoCompleto.substring(0, enderecoCompleto.indexOf("-") - 1)
            } catch (e: Exception) {
                try {
                    // Without a dash, "Rua A, 123" becomes "Rua A". With neither a dash nor a
                    // comma, indexOf gives -1, substring throws, and the result is "".
                    enderecoCompleto.substring(0, enderecoCompleto.indexOf(","))
                } catch (e: Exception) {
                    return ""
                }
            }
        }

        /**
         * Text fields are copied as given and numeric fields go through stringToLong. The id is
         * left null. The description is generated last, so gerarDescricaoCartao runs on the fully
         * populated object.
         */
        fun gerarNovoCartao(numeroImpresso: String, vencimento: String, codigo: String, nomeImpresso: String,
                            nome: String, cpf: String, ddCelular: String, celular: String, ddTelefone: String,
                            telefone: String, endereco: String, enderecoNum: String, cep: String, cidade: String,
                            uf: String, bairro: String): Cartao {
            val cartao = Cartao()
            val formatarTextHelper = FormatarTextHelper()
            cartao.numeroImpresso = numeroImpresso
            cartao.vencimento = vencimento
            cartao.codigo = formatarTextHelper.stringToLong(codigo)
            cartao.nomeImpresso = nomeImpresso
            cartao.nome = nome
            cartao.cpf = formatarTextHelper.stringToLong(cpf)
            cartao.ddCelular = formatarTextHelper.stringToLong(ddCelular)
            cartao.celular = formatarTextHelper.stringToLong(celular)
            cartao.ddTelefone = formatarTextHelper.stringToLong(ddTelefone)
            cartao.telefone = formatarTextHelper.stringToLong(telefone)
            cartao.endereco = endereco
            cartao.enderecoNum = formatarTextHelper.stringToLong(enderecoNum)
            cartao.cep = formatarTextHelper.stringToLong(cep)
            cartao.cidade = cidade
            cartao.uf = uf
            cartao.bairro = bairro
            cartao.id = null
            cartao.descricao = cartao.gerarDescricaoCartao()

            return cartao
        }

        /**
         * Joins the parts with "-", parses them as dd-MM-yyyy, and re-formats them so that day 5
         * and month 3 become 05 and 03. It then swaps the dashes for slashes by fixed slices.
         * Parsing is lenient by default, so day 32 rolls into the next month. Text that cannot be
         * parsed throws ParseException to the caller.
         */
        fun gerarDataFormatada(diaSelecionado: String, mes: String, anoSelecionado: String): String {
            val formater = SimpleDateFormat("dd-MM-yyyy")
            val dateFormatada = formater.format(formater.parse(diaSelecionado + "-" + mes + "-" + anoSelecionado))
            return StringBuilder().append(dateFormatada.substring(0, 2)).append('/').append(dateFormatada.substring(3, 5)).append('/').append(dateFormatada.substring(6, 10)).toString()
        }

        /**
         * Pads each value to at least two digits, so 9 and 5 give "09:05". There is no range
         * check, so 125 minutes stays "125".
         */
        fun gerarHoraFormatada(horaSelecionada: Int, minutosSelecionado: Int): String {
            val dateFormatoDecimal = DecimalFormat("00")


            val hora = dateFormatoDecimal.format(horaSelecionada)

            val minutos = dateFormatoDecimal.format(minutosSelecionado)

            return "$hora:$minutos"
        }

        /**
         * Uses the same parse-then-slice approach with MM-yyyy, so month 3 becomes "03". Leniency
         * rolls month 13 into January of the following year.
         */
        fun gerarDataDeValidadeCartao(mes: Int, ano: Int): String {
            val formater = SimpleDateFormat("MM-yyyy")
            val dateFormatada = formater.format(formater.parse(mes.toString() + "-" + ano.toString()))
            return StringBuilder().append(dateFormatada.substring(0, 2)).append('/').append(dateFormatada.substring(3, 7)).toString()
        }

        /**
         * The message is set whether or not the check passes, so callers must test status before
         * showing it. Status becomes true only when both strings are non-empty, and whitespace
         * counts as filled.
         */
        fun validarIncluirVolta(enderecoOrigemRua: String, enderecoOrigemNum: String): ResponseStatus {
            val responseStatus = ResponseStatus()

            responseStatus.status = false
            responseStatus.mensagem = "Preencha o endereco de origem e numero"

            if (enderecoOrigemRua != "" && enderecoOrigemNum != "") {
                responseStatus.status = true
            }

            return responseStatus


        }

        // Aceita apenas os estados 0 a 2 da tela de cartao
        fun validarEstadoViewCartao(estado: Int): Boolean {
            // Any other integer, including a negative one, falls to else and returns false.
            return when (estado) {
                0 -> true
                1 -> true
                2 -> true
                else -> false
            }


        }

        // Aceita apenas os estados 0 a 8 da tela de busca de endereco
        fun validarViewBuscaEndereco(estado: Int): Boolean {
            // Values outside 0 to 8, such as 9 or -1, reach else and are rejected.
            return when (estado) {
                0 -> true
                1 -> true
                2 -> true
                3 -> true
                4 -> true
                5 -> true
                6 -> true
                7 -> true
                8 -> true
                else -> false
            }


        }

    }


}
