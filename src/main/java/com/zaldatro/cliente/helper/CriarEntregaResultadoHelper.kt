/*
 * Validates delivery and credit-card input and reports the outcome as a ResponseStatus. Each
 * method builds a fresh ResponseStatus with status true, then sets status to false and a
 * Portuguese mensagem at the first missing field, so at most one problem is reported per call.
 * validarNovaEntrega checks a whole Entrega, but only when a new card is being used for online
 * credit payment. The three Passo methods check raw form strings one step at a time.
 * validaLatLngEnderecosZerada reports whether any address has zeroed coordinates.
 */
package com.zaldatro.cliente.helper

import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.ResponseStatus

class CriarEntregaResultadoHelper {

    companion object {
        /**
         * Card checks run only when formaPagamento is exactly "ONLINE_CARTAO_CREDITO" and
         * cartao.id is null. Any other payment form, or a card that already has an id, returns
         * status true without checking anything.
         */
        fun validarNovaEntrega(entrega: Entrega): ResponseStatus {
            val objeto = ResponseStatus()
            // Status starts true, so any path that passes every check reports success with
            // mensagem left unset.
            objeto.status = true;

            // Validando cartão de credito

        if (entrega.formaPagamento == "ONLINE_CARTAO_CREDITO" && entrega.cartao.id == null) {
                // An empty card number is read as no new card being entered at all, which is why
                // this message also offers picking an existing card.
                if (entrega.cartao.numeroImpresso == "") {
                    objeto.mensagem = "Informe os dados do novo cartão de crédito ou selecione um cartão já informado"
                    objeto.status = false
                    return objeto;
                }

                if (entrega.cartao.nomeImpresso == "") {
                    objeto.mensagem = "Nome impresso no cartão de crédito não informado"
                    objeto.status = false
                    return objeto;
                }

                if (entrega.cartao.vencimento == "") {
                    objeto.mensagem = "Vencimento do cartão de crédito não informado"
                    objeto.status = false
                    return objeto;
                }


                // Numeric card fields count as missing when they equal 0L, so an actual value of
                // zero fails in the same way as an unset one.
                if (entrega.cartao.codigo == 0L) {
                    objeto.mensagem = "Código do cartão de crédito não informado"
                    objeto.status = false
                    return objeto
                }

                if (entrega.cartao.cep == 0L) {
                    objeto.mensagem = "Cep do cartão de crédito não informado"
                    objeto.status = false
                    return objeto
                }

                if (entrega.cartao.cpf == 0L) {
                    objeto.mensagem = "Cpf do cartão de crédito não informado"
                    objeto.status = false
                    return objeto
                }

                if (entrega.cartao.telefone == 0L) {
                    objeto.mensagem = "Telefone relacionado ao cartão de crédito não informado"
                    objeto.status = false
                    return objeto
                }

                if (entrega.cartao.celular == 0L) {
                    objeto.mensagem = "Celular relacionado ao cartão de crédito não informado"
                    objeto.status = false
                    return objeto
                }

                if (entrega.cartao.endereco == "") {
                    objeto.mensagem = "Endereco relacionado ao cartão de crédito não informado"
                    objeto.status = false
                    return objeto
                }

                if (entrega.cartao.enderecoNum == 0L) {
                    objeto.mensagem = "Numero do endereco relacionado ao cartão de crédito não informado"
                    objeto.status = false
                    return objeto
                }

                if (entrega.cartao.nome == "") {
                    objeto.mensagem = "Nome relacionado ao cartão de crédito não informado"
                    objeto.status = false
                    return objeto
                }

                if (entrega.cartao.ddTelefone == 0L) {
                    objeto.mensagem = "DDD de telefone relacionado ao cartão de crédito não informado"
                    objeto.status = false
                    return objeto
                }

                if (entrega.cartao.ddCelular == 0L) {
                    objeto.mensagem = "DDD de celular relacionado ao cartão de crédito não informado"
                    objeto.status = false
                    return objeto
                }

                if (entrega.cartao.cidade == "") {
                    objeto.mensagem = "cidade relacionada ao cartão de crédito não informado"
                    objeto.status = false
                    return objeto
                }

                if (entrega.cartao.uf == "") {
                    objeto.mensagem = "Uf relacionado ao cartão de crédito não informado"
                    objeto.status = false
                    return objeto
                }
            }

            return objeto
        }

        /**
         * The else-if chain stops at the first failing field, in the order number, length, expiry,
         * code, printed name.
         */
        fun validarDadosCartaoPassoUm(cartaoNumero:String, cartaoVencimento:String, cartaoCodigo:String, cartaoNomeImpresso:String):ResponseStatus {
            val objeto = ResponseStatus()
            objeto.status = true;

            if (cartaoNumero == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o numero do cartão"
            } else if (cartaoNumero.length < 13) {
                objeto.status = false
                objeto.mensagem= "o numero do cartão precisa ter mais que 13 digitos"
            } else if (cartaoVencimento == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o vencimento do cartão"
            } else if (cartaoCodigo == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o código de verificação do cartão"
            } else if (cartaoNomeImpresso == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o nome impresso no cartão"
            }

            return objeto
        }

        /**
         * Only exact emptiness is tested, with no format check. A value of a single space passes.
         */
        fun validarDadosCartaoPassoDois(nome:String, cpf:String, dddTelefone:String, telefone:String, dddcelular:String, celular:String):ResponseStatus {
            val objeto = ResponseStatus()
            objeto.status = true;

            if (nome == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o nome do titular do cartão"
            } else if(cpf == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o CPF do titular do cartão"
            } else if(dddTelefone == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o DDD do telefone do titular do cartão"
            } else if(telefone == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o numero do telefone do titular do cartão"
            } else if(dddcelular == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o DDD do celular do titular do cartão"
            } else if(celular == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o numero do celular do titular do cartão"
            }

            return objeto
        }

        /**
         * Fields are checked in the order address, number, CEP, city, UF, bairro. Only the first
         * empty one is reported.
         */
        fun validarDadosCartaoPassoTres(endereco:String, enderecoNumero:String, cep:String, cidade:String, uf:String, bairro:String):ResponseStatus {
            val objeto = ResponseStatus()
            objeto.status = true;

            if (endereco == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o endereço do titular do cartão"
            } else if(enderecoNumero == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o numero do endereço do titular do cartão"
            } else if(cep == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o CEP do endereço do titular do cartão"
            } else if(cidade == "") {
                objeto.status = false
                objeto.mensagem= "Preencha a cidade do titular do cartão"
            } else if(uf == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o estado do titular do cartão"
            } else if(bairro == "") {
                objeto.status = false
                objeto.mensagem= "Preencha o bairro do titular do cartão"
            }

            return objeto
        }

        /**
         * True when any address still has zeroed coordinates. An empty address list returns false.
         */
        fun validaLatLngEnderecosZerada(entrega: Entrega): Boolean {
            var valida = false
            // For an empty list the range 0..-1 is empty, so the body never runs.
            for (e in 0..entrega.enderecos.size - 1) {
                // Once valida is true, || short-circuits, so validaLatLngZerada is not called on
                // the remaining addresses.
                valida = valida || entrega.enderecos[e].validaLatLngZerada()
                // The break at the last index ends the loop only where the range would end anyway.
                if (e == entrega.enderecos.size - 1) {
                    break
                }
            }

            return valida
		}
    }
}
