/*
 * Applies a quote result on the UI thread. On failure it shows the service message and changes
 * nothing. On success it copies value, distance, end time and estimated duration into the
 * delivery, marks the adapter's quote as valid, and refreshes the activity totals and the address
 * rows.
 */
package com.zaldatro.cliente.adapter

import android.widget.Toast
import com.zaldatro.cliente.domain.Orcamento
import com.zaldatro.cliente.domain.ResponseStatus
import es.dmoral.toasty.Toasty

class CalcularOrcamentoRunnable(
        private val lambda: CalcularOrcamentoLambda,
        private val requisitarOrcamentoApi: ResponseStatus) : Runnable {
    override fun run() {
        if(lambda.adapter.activity == null) {
            return
        }

        if(!requisitarOrcamentoApi.status) {
            Toasty.warning(lambda.adapter.activity, requisitarOrcamentoApi.mensagem, Toast.LENGTH_SHORT, true).show()
            return
        }

        // A successful status is expected to hold an Orcamento; another type throws
        // ClassCastException.
        val orcamento = (requisitarOrcamentoApi.resultado as Orcamento)

        // seta os valores calculados da entrega!
        lambda.adapter.entrega.adicionarValoresOrcamentoCalculado(orcamento.valor, orcamento.distancia, orcamento.horaTermino, orcamento.duracaoEstimada)
        // orcamentoOk is set to true only on this success path.
        lambda.adapter.orcamentoOk = true
        lambda.adapter.activity.atualizarValoresOrcamento(lambda.adapter.entrega, lambda.adapter.listaEnderecos)

        // atualiza enderecos
        lambda.adapter.atualizaMovimentoEnderecos()

        // calcula qual troco
        if(lambda.adapter.entrega.formaPagamento == "DINHEIRO") {
            lambda.adapter.activity.frCriarEntrega.calcularTroco()
            lambda.adapter.activity.frCriarEntrega.enderecoPagamentoLista()
        }
    }
}
