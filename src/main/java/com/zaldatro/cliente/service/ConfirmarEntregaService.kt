/*
 * Turns an Entrega into a flat map of string form fields, posts it to the confirmarPedido endpoint
 * through JsonWebService and converts the JSON reply into a ResponseStatus. The fields come from
 * the Entrega, from the session saved on disk and from BuildConfig.ORIGEM. The Context passed in
 * must be a HomeActivity, because it is cast to read the empresa flag. Most optional fields are
 * left out when empty, but every address field is always sent, as an empty string if needed, under
 * keys numbered from 1.
 */
package com.zaldatro.cliente.service

import android.content.Context
import com.zaldatro.cliente.BuildConfig
import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.ResponseStatus
import org.json.JSONObject

class ConfirmarEntregaService {

    /**
     * Returns status false with a message when the reply is empty or success is false. On success,
     * resultado holds the new delivery id as a Long. Throws if cidade.identificador is null, if a
     * CONTRATO order has no zaldatro, or if a card payment has no cartao.
     */
    fun confirmarEntregaApi(context: Context, entrega: Entrega): ResponseStatus {

        val service = JsonWebService()
        val param = HashMap<String, String>()
        val responseStatus = ResponseStatus()

        param["cidade"] = entrega.cidade?.identificador!!
        param["tipo_atendimento"] = entrega.natureza
        param["tipoServico"] = entrega.tipo
        param["forma_pagamento"] = entrega.formaPagamento

        if (entrega.formaPagamento == "CONTRATO") {
            // An empty zaldatro id leaves zaldatro_contrato_alocado out instead of sending an
            // empty value.
            if (entrega.zaldatro!!.id != "") {
                param["zaldatro_contrato_alocado"] = entrega.zaldatro!!.id
            }
        }

        if (entrega.cupom != "") {
            param["voucher"] = entrega.cupom
        }

        // The session is reloaded from disk before transportadora is read, so the value sent is
        // the one last saved; with no saved transportadora the field is omitted.
        AppSession.carregarSessaoSalvaEmDisco(context)
        if (AppSession.transportadora != null) {
            param["transportadora"] = AppSession.transportadora!!
        }
        param["origem"] = BuildConfig.ORIGEM

        // The cast throws ClassCastException for any other Context. For empresa accounts a null
        // centroCusto or descricao throws, and an empty descricao omits the field. Otherwise the
        // centroCusto id, not its descricao, is sent.
        if ((context as HomeActivity).empresa) {
            if (entrega.centroCusto?.descricao!! != "") {
                param["centroCustos"] = entrega.centroCusto.id.toString()
            }
        }

        if (entrega.formaPagamento == "DINHEIRO") {
            // A troco of 0 means no change is asked for, so valorTroco is sent only for other
            // values.
            if (entrega.troco != 0)
                param["valorTroco"] = entrega.troco.toString()
        }

        // Only cobrarEm 0 maps to COLETA; any other value, such as 1 or -1, maps to ENTREGA.
        if (entrega.cobrarEm == 0) {
            param["momento_cobranca"] = "COLETA"
        } else {
            param["momento_cobranca"] = "ENTREGA"
        }

        if (entrega.formaPagamento == "ONLINE_CARTAO_CREDITO") {
            // A saved card is sent by its id alone. Otherwise every card field is sent: the ones
            // read with !! throw when null, and any passed through toString would arrive as the
            // text null if it held null.
            if (entrega.cartao!!.id != null) {
                param["cartaoSalvo"] = entrega.cartao!!.id.toString()
            } else {
                param["ccNomeImpresso"] = entrega.cartao!!.nomeImpresso!!
                param["ccNumero"] = entrega.cartao!!.numeroImpresso!!
                param["ccVenc"] = entrega.cartao!!.vencimento!!
                param["ccCodigo"] = entrega.cartao!!.codigo.toString()
                param["ccCep"] = entrega.cartao!!.cep.toString()
                param["ccCpf"] = entrega.cartao!!.cpf.toString()
                param["ccTelefone"] = entrega.cartao!!.telefone.toString()
                param["ccCelular"] = entrega.cartao!!.celular.toString()
                param["ccEnderecoRua"] = entrega.cartao!!.endereco!!
                param["ccEnderecoNro"] = entrega.cartao!!.enderecoNum.toString()
                param["ccNomeCompleto"] = entrega.cartao!!.nome!!
                param["ccDDDTelefone"] = entrega.cartao!!.ddTelefone.toString()
                param["ccDDDCelular"] = entrega.cartao!!.ddCelular.toString()
                param["ccCidade"] = entrega.cartao!!.cidade!!
                param["ccUF"] = entrega.cartao!!.uf!!
                param["ccBairro"] = entrega.cartao!!.bairro!!
            }
        }

        if (entrega.necessidade == "AGENDAMENTO") {
            param["necessidade_entrega"] = entrega.necessidade
            // Date and time are joined with a hyphen, so a dataAgendamento D and a horaAgendamento
            // H are sent as D-H.
            param["datahora_agendamento"] = entrega.dataAgendamento + "-" + entrega.horaAgendamento
        }

        // Addresses are numbered from 1 in list order, so the second address fills endereco2_rua,
        // endereco2_latitude and so on, and an empty list sends no address keys. Every address
        // needs a latLng, or the !! throws.
        var i = 0
        while (i < entrega.enderecos.size) {
            val endereco = entrega.enderecos[i]
            val idx = i + 1
            param["endereco" + idx + "_rua"] = endereco.rua
            param["endereco" + idx + "_latitude"] = endereco.latLng!!.latitude.toString()
            param["endereco" + idx + "_longitude"] = endereco.latLng!!.longitude.toString()
            param["endereco" + idx + "_numero"] = endereco.num
            // A null cep is not equal to the empty string, so it reaches the !! and throws; the
            // same holds for responsavelNome and responsavelTelefone below.
            if (endereco.cep != "") {
                param["endereco" + idx + "_cep"] = endereco.cep!!
            } else {
                param["endereco" + idx + "_cep"] = ""
            }
            if (endereco.compl != "") {
                param["endereco" + idx + "_complemento"] = endereco.compl
            } else {
                param["endereco" + idx + "_complemento"] = ""
            }
            if (endereco.responsavelNome != "") {
                param["endereco" + idx + "_nome"] = endereco.responsavelNome!!
            } else {
                param["endereco" + idx + "_nome"] = ""
            }
            if (endereco.responsavelTelefone != "") {
                param["endereco" + idx + "_telefone"] = endereco.responsavelTelefone!!
            } else {
                param["endereco" + idx + "_telefone"] = ""
            }
            if (endereco.comentario != "") {
                param["endereco" + idx + "_comentario"] = endereco.comentario
            } else {
                param["endereco" + idx + "_comentario"] = ""
            }
            i++
        }

        val json = service.webPost(NOME_API_CONFIRMAR_ENTREGA, param)

        if (json.isNullOrEmpty()) {
            responseStatus.status = false
            responseStatus.mensagem = "Problemas com a conexão"
            return responseStatus
        }

        // A reply that is not JSON, or that lacks success, throws JSONException here instead of
        // coming back as a failed status.
        val objectJson = JSONObject(json)

        val sucesso = objectJson.getBoolean("success")

        if (!sucesso) {
            val msgErro = objectJson.getString("msg")
            responseStatus.status = false
            responseStatus.mensagem = msgErro
            return responseStatus
        }

        val idEntrega = objectJson.getLong("entrega")

        responseStatus.status = true
        responseStatus.resultado = idEntrega

        return responseStatus
    }

    companion object {
        private val NOME_API_CONFIRMAR_ENTREGA = "confirmarPedido"
    }
}
