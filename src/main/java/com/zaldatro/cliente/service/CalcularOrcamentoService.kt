/*
 * Requests a delivery quote from the "orcamento" remote call and returns it as an Orcamento in
 * ResponseStatus.resultado. The request map is built from the Entrega's city, service kind and
 * type, optional scheduling and voucher fields, the session's transportadora, a build-time origin
 * and one numbered group of keys per address. The reply is read only after a non-empty body and a
 * true "success" flag; otherwise status is false and a message is returned.
 */
package com.zaldatro.cliente.service

import android.content.Context

import com.zaldatro.cliente.BuildConfig
import com.zaldatro.cliente.domain.Endereco
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.Orcamento
import com.zaldatro.cliente.domain.ResponseStatus

import org.json.JSONObject

class CalcularOrcamentoService{

    fun requisitarOrcamentoParaApi(contexto:Context, entrega: Entrega, listaEnderecos: ArrayList<Endereco>): ResponseStatus {

        val jsonWebService = JsonWebService()
        val requisicao = HashMap<String, String>()
        val respostaStatus = ResponseStatus()

        // Estabelecendo parâmetros da requisição
        requisicao["cidade"] = entrega.cidade.identificador
        requisicao["tipo_atendimento"] = entrega.natureza
        requisicao["tipoServico"] = entrega.tipo

        // Scheduling fields are sent only for the "AGENDAMENTO" need, and the date and time are
        // joined with a hyphen into one value.
        if (entrega.necessidade == "AGENDAMENTO") {
            requisicao["necessidade_entrega"] = entrega.necessidade
            requisicao["datahora_agendamento"] = entrega.dataAgendamento + "-" + entrega.horaAgendamento
        }

        // The voucher key is added only when the coupon holds some text.
        if (entrega.cupom !="") {
            requisicao["voucher"] = entrega.cupom
        }

        AppSession.carregarSessaoSalvaEmDisco(contexto);

        if(AppSession.transportadora!=null){
            requisicao["transportadora"] = AppSession.transportadora
        }

        requisicao["origem"] = BuildConfig.ORIGEM

        // Capturando endereços selecionados
        for (i in 0..listaEnderecos.size - 1) {
            requisicao["endereco" + (i + 1) + "_rua"] = listaEnderecos[i].rua
            requisicao["endereco" + (i + 1) + "_numero"] = listaEnderecos[i].num
            requisicao["endereco" + (i + 1) + "_latitude"] = listaEnderecos[i].latLng.latitude.toString()
            requisicao["endereco" + (i + 1) + "_longitude"] = listaEnderecos[i].latLng.longitude.toString()
        }

        val json = jsonWebService.webPost("orcamento", requisicao)

        if (json == null || json.isEmpty()) {
            respostaStatus.status = false;
            respostaStatus.mensagem = "Problemas com a conexão"

            return respostaStatus;
        }

        val jsonObj = JSONObject(json)

        val sucess  = jsonObj.getBoolean("success")

        // Caso falha, retornar mensagem de erro.
        if(!sucess){
            respostaStatus.status = false;
            val mensagem = jsonObj.getString("msg")
            respostaStatus.mensagem = mensagem;

            return respostaStatus
        }

        //  Caso sucesso, capturar dados retornados da api.
        val orcamento = Orcamento();

        // Every quote field is optional: absent or JSON-null keys leave the Orcamento defaults,
        // and duracaoEstimadaMinutos is kept as a string.
        if(!jsonObj.isNull("valor")){
            orcamento.valor = jsonObj.getDouble("valor")
        }

        if(!jsonObj.isNull("distancia")){
            orcamento.distancia = jsonObj.getDouble("distancia")
        }

        if(!jsonObj.isNull("duracaoEstimadaMinutos")){
            orcamento.duracaoEstimada = jsonObj.getString("duracaoEstimadaMinutos")
        }

        if(!jsonObj.isNull("horaTermino")){
            orcamento.horaTermino = jsonObj.getString("horaTermino")
        }

        respostaStatus.status = true
        respostaStatus.resultado = orcamento
        return respostaStatus
    }

}
