/*
 * Fetches one delivery by id from the detalhesPedido endpoint and maps the JSON reply onto a new
 * Entrega. The Entrega gets its city, payment and service fields, the zaldatro's name, photo,
 * phone and position, and each stop in locais with its optional protocolo, plus the status and
 * timing values. The request and the reply checks follow the same order as the other services
 * here: load the saved session, add the transportadora when present, post, then treat an empty
 * reply as a connection problem and a false success as the server's msg. Several reply keys fill
 * the same Entrega fields that ConfirmarEntregaService sends.
 */
package com.zaldatro.cliente.service

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.zaldatro.cliente.domain.CentroCusto
import com.zaldatro.cliente.domain.Cidade
import com.zaldatro.cliente.domain.Endereco
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.Protocolo
import com.zaldatro.cliente.domain.ResponseStatus
import com.zaldatro.cliente.domain.Status
import org.json.JSONObject

class DetalhesEntregaService {

    /**
     * On success, resultado holds the Entrega with its id set to idEntrega. configTempoEspera,
     * locais, zaldatro, status and cidade are required; if any is missing, a JSONException is
     * thrown. Every other field is read only when present and non-null, so absent ones keep the
     * Entrega defaults.
     */
    fun detalhesEntregaApi(context: Context, idEntrega: Long): ResponseStatus {

        val service = JsonWebService()
        val parametros = HashMap<String, String>()
        val responseStatus = ResponseStatus()

        parametros["entrega"] = idEntrega.toString()

        // The session is reloaded from disk before transportadora is read; with no transportadora,
        // the request carries only the entrega id.
        AppSession.carregarSessaoSalvaEmDisco(context)
        if (AppSession.transportadora != null) {
            parametros["transportadora"] = AppSession.transportadora!!
        }

        val resposta = service.webPost(NOME_API_DETALHES_ENTREGA, parametros)

        if (resposta.isNullOrEmpty()) {

            responseStatus.status = false
            responseStatus.mensagem = "Problemas com a conexão"

            return responseStatus
        }

        // A reply that is not valid JSON, or that has no success key, throws here instead of
        // producing a failed status.
        val json = JSONObject(resposta)

        val sucesso = json.getBoolean("success")

        if (!sucesso) {

            val msgErro = json.getString("msg")

            responseStatus.status = false
            responseStatus.mensagem = msgErro

            return responseStatus
        }

        val entrega = Entrega()
        entrega.id = idEntrega

        // getJSONObject and getJSONArray throw when the key holds JSON null as well as when it is
        // absent. The exception leaves the method, so no partly filled Entrega is returned.
        val configTempoEsperaJSON = json.getJSONObject("configTempoEspera")
        if (!configTempoEsperaJSON.isNull("valorMinutosExcedido"))
            entrega.valorMinutosExcedido = configTempoEsperaJSON.getString("valorMinutosExcedido")
        if (!configTempoEsperaJSON.isNull("esperaMinutosSemCobranca"))
            entrega.esperaMinutosSemCobranca = configTempoEsperaJSON.getInt("esperaMinutosSemCobranca")

        val locaisJSON = json.getJSONArray("locais")
        val zaldatroJSON = json.getJSONObject("zaldatro")
        val statusJSON = json.getJSONObject("status")
        val cidadeJSON = json.getJSONObject("cidade")
        if (!json.isNull("depoimento")) {
            entrega.depoimento = json.getString("depoimento")
        }

        // The city is kept only when both descricao and id are present; otherwise entrega.cidade
        // keeps its default.
        if (!cidadeJSON.isNull("descricao") && !cidadeJSON.isNull("id")) {
            val cidade = Cidade()
            cidade.nome = cidadeJSON.getString("descricao")
            cidade.identificador = cidadeJSON.getString("id")
            entrega.cidade = cidade
        }

        if (!json.isNull("dataAgendamentoFormatada"))
            entrega.dataAgendamento = json.getString("dataAgendamentoFormatada")

        // tipoPagamento fills formaPagamento, the field that ConfirmarEntregaService compares with
        // CONTRATO, DINHEIRO and ONLINE_CARTAO_CREDITO.
        if (!json.isNull("tipoPagamento"))
            entrega.formaPagamento = json.getString("tipoPagamento")

        if (!json.isNull("natureza"))
            entrega.natureza = json.getString("natureza")

        if (!json.isNull("tipoServico"))
            entrega.tipo = json.getString("tipoServico")

        // tipoNecessidade fills necessidade, which ConfirmarEntregaService checks for AGENDAMENTO.
        if (!json.isNull("tipoNecessidade"))
            entrega.necessidade = json.getString("tipoNecessidade")

        if (!json.isNull("enderecosConcluidos"))
            entrega.enderecosConcluido = json.getInt("enderecosConcluidos")

        if (!json.isNull("valor"))
            entrega.valor = json.getDouble("valor")

        if (!json.isNull("distancia"))
            entrega.distancia = json.getDouble("distancia")

        if (!zaldatroJSON.isNull("nome"))
            entrega.zaldatroNome = zaldatroJSON.getString("nome")

        if (!zaldatroJSON.isNull("urlFoto"))
            entrega.zaldatroURL = zaldatroJSON.getString("urlFoto")

        // Only the descricao is filled, from a plain string. The CentroCusto id stays at its
        // default, and that id is what ConfirmarEntregaService sends as centroCustos.
        if (!json.isNull("centroCusto")) {
            val centroCusto = CentroCusto()
            centroCusto.descricao = json.getString("centroCusto")
            entrega.centroCusto = centroCusto
        }

        // A position is set only when both coordinates are present. A single coordinate leaves
        // zaldatroLatLng unset.
        if (!zaldatroJSON.isNull("latitude") && !zaldatroJSON.isNull("longitude")) {

            val lat = zaldatroJSON.getDouble("latitude")
            val lng = zaldatroJSON.getDouble("longitude")
            entrega.zaldatroLatLng = LatLng(lat, lng)
        }

        if (!zaldatroJSON.isNull("telefone")) {
            entrega.zaldatroTelefone = zaldatroJSON.getString("telefone")
        }

        (0 until locaisJSON.length()).forEach {

            val localJSON = locaisJSON.getJSONObject(it)

            val endereco = Endereco()

            if (!localJSON.isNull("rua")) {
                endereco.rua = localJSON.getString("rua")
            }

            if (!localJSON.isNull("numero")) {
                endereco.num = localJSON.getString("numero")
            }

            if (!localJSON.isNull("complemento")) {
                endereco.compl = localJSON.getString("complemento")
            }

            // As with the zaldatro, a partial coordinate pair leaves latLng null.
            if (!localJSON.isNull("latitude") && !localJSON.isNull("longitude")) {
                val lat = localJSON.getDouble("latitude")
                val lng = localJSON.getDouble("longitude")
                endereco.latLng = LatLng(lat, lng)
            }

            if (!localJSON.isNull("andamento")) {
                endereco.andamento = localJSON.getBoolean("andamento")
            }

            if (!localJSON.isNull("responsavelNome")) {
                endereco.responsavelNome = localJSON.getString("responsavelNome")
            }

            if (!localJSON.isNull("responsavelNome")) {
                endereco.responsavelNome = localJSON.getString("responsavelNome")
            }

            if (!localJSON.isNull("responsavelTelefone")) {
                endereco.responsavelTelefone = localJSON.getString("responsavelTelefone")
            }

            if (!localJSON.isNull("comentario")) {
                endereco.comentario = localJSON.getString("comentario")
            }

            // protocolo is optional, but once it is present its extras array is required, and a
            // missing one throws JSONException.
            if (!localJSON.isNull("protocolo")) {

                val protocoloJSON = localJSON.getJSONObject("protocolo")
                val protocolo = Protocolo()

                if (!protocoloJSON.isNull("chegouNoLocal")) {
                    protocolo.chegouNoLocal = protocoloJSON.getBoolean("chegouNoLocal")
                }

                if (!protocoloJSON.isNull("dataChegada")) {
                    protocolo.dataChegada = protocoloJSON.getString("dataChegada")
                }

                if (!protocoloJSON.isNull("tempoEspera")) {
                    protocolo.tempoEspera = protocoloJSON.getInt("tempoEspera")
                }

                if (!protocoloJSON.isNull("concluido")) {
                    protocolo.concluido = protocoloJSON.getBoolean("concluido")
                }

                if (!protocoloJSON.isNull("dataFinalizacao")) {
                    protocolo.dataFinalizacao = protocoloJSON.getString("dataFinalizacao")
                }

                val extrasJSON = protocoloJSON.getJSONArray("extras")

                (0 until extrasJSON.length()).forEach { e ->
                    val extraJSON = extrasJSON.getJSONObject(e)

                    // Each list is filled on its own, so an extra that has data but no
                    // caminhoArquivo adds only to data. The two lists can then differ in length,
                    // and equal indexes need not belong to the same extra.
                    if (!extraJSON.isNull("caminhoArquivo")) {
                        protocolo.extras.caminho.add(extraJSON.getString("caminhoArquivo"))
                    }

                    if (!extraJSON.isNull("data")) {
                        protocolo.extras.data.add(extraJSON.getString("data"))
                    }
                }

                if (!protocoloJSON.isNull("caminho")) {
                    protocolo.caminho = protocoloJSON.getString("caminho")
                }

                if (!protocoloJSON.isNull("dataAssinatura")) {
                    protocolo.dataAssinatura = protocoloJSON.getString("dataAssinatura")
                }

                if (!protocoloJSON.isNull("responsavel")) {
                    protocolo.responsavel = protocoloJSON.getString("responsavel")
                }

                endereco.protocolo = protocolo

            }

            entrega.enderecos.add(endereco)

        }

        // A Status object is always attached, even when the reply's status has neither id nor
        // descricao; in that case it holds the Status defaults.
        val statusEntrega = Status()
        if (!statusJSON.isNull("id")) {
            statusEntrega.id = statusJSON.getInt("id")
        }
        if (!statusJSON.isNull("descricao")) {
            statusEntrega.descricao = statusJSON.getString("descricao")
        }
        // cancelada comes from the top-level cancelado key, independent of the status object.
        if (!json.isNull("cancelado")) {
            entrega.cancelada = json.getBoolean("cancelado")
        }
        entrega.status = statusEntrega

        if (!json.isNull("cobranca")) {
            // cobranca fills cobrarEm, which ConfirmarEntregaService sends as COLETA when it is 0
            // and as ENTREGA otherwise.
            entrega.cobrarEm = json.getInt("cobranca")
        }

        if (!json.isNull("tempoPassadoMin")) {
            entrega.tempoPassadoMin = json.getInt("tempoPassadoMin")
        }

        if (!json.isNull("tempoMedioAlocacaoSeg")) {
            entrega.tempoMedioAlocacaoSeg = json.getInt("tempoMedioAlocacaoSeg")
        }

        responseStatus.status = true
        responseStatus.resultado = entrega

        return responseStatus

    }

    companion object {
        val NOME_API_DETALHES_ENTREGA = "detalhesPedido"
    }

}
