/*
 * Handles a pick in the payment list by matching the item's text against fixed labels. Each
 * matched label writes a payment form and type pair into fragment.entrega, refreshes
 * txt_forma_pagamento and the troco/cobrarEm views, then closes the payment dialog. "Zaldatro
 * contrato" opens a second list and defers all of that until a contract is picked. Any unmatched
 * item is treated as a saved Cartao.
 */
package com.zaldatro.cliente.Fragment

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.zaldatro.cliente.R
import com.zaldatro.cliente.domain.Cartao
import com.zaldatro.cliente.domain.Zaldatro

import es.dmoral.toasty.Toasty

import org.jetbrains.anko.AlertDialogBuilder

internal class FormaPagamentoItemClickListener(private val fragment: CriarEntregaFragment, private val adapterTipo: ArrayAdapter<*>, private val pagamentoDialog: AlertDialogBuilder) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Labels are matched by exact string equality. A renamed label would fall through to the
        // card branch and fail its cast.
        if (adapterTipo.getItem(position) == "Dinheiro") {
            fragment.entrega.alterarFormaDePagamento("DINHEIRO", "SIMPLES")
            // Only the cash choice resets cobrarEm to 0; the other branches leave it as it was.
            fragment.entrega.cobrarEm = 0
            fragment.requireView().findViewById<TextView>(R.id.txt_forma_pagamento).text = fragment.entrega.retornarDescricaoFormaPagamento(false)
            fragment.verificarEstadoTrocoCobrarEmView()
            pagamentoDialog.dismiss()
        } else if (adapterTipo.getItem(position) == "+ Adicionar Cartão de crédito") {
            // The payment is not changed and the payment dialog stays open. The dialog is handed
            // over so the add-card flow can deal with it.
            fragment.abrirDialogAdicionarCartao(pagamentoDialog)
        } else if (adapterTipo.getItem(position) == "Máquina de cartão") {
            fragment.entrega.alterarFormaDePagamento("MAQUINA_CARTAO", "SIMPLES")
            fragment.requireView().findViewById<TextView>(R.id.txt_forma_pagamento).text = fragment.entrega.retornarDescricaoFormaPagamento(false)
            fragment.verificarEstadoTrocoCobrarEmView()
            pagamentoDialog.dismiss()
        } else if (adapterTipo.getItem(position) == "Faturado") {
            fragment.entrega.alterarFormaDePagamento("FATURADO", "CORPORATIVO")
            fragment.verificarEstadoTrocoCobrarEmView()
            fragment.requireView().findViewById<TextView>(R.id.txt_forma_pagamento).text = fragment.entrega.retornarDescricaoFormaPagamento(false)
            pagamentoDialog.dismiss()
        } else if (adapterTipo.getItem(position) == "Zaldatro contrato") {
            // With no contracts, a toast is shown and the method returns early, leaving the
            // payment dialog open and the payment unchanged.
            if (fragment.zaldatroContratoArray.isEmpty()) {
                Toasty.warning(fragment.activity
                        ?: throw NullPointerException(), "Você não possuí zaldatro cadastrados.", Toast.LENGTH_SHORT).show()
                return
            }
            // The nested list reuses the view_lista layout and is built against the current
            // activity. Each activity lookup throws if the fragment has detached.
            val zaldatroView = fragment.criarView.criarView(R.layout.view_lista, fragment.activity
                    ?: throw NullPointerException())
            val builder = fragment.criarView.criarAlertDialog(zaldatroView, true, fragment.activity
                    ?: throw NullPointerException())
            zaldatroView.findViewById<TextView>(R.id.txt_titulo_servico).text = "Zaldatro contrato"
            val adapter = ArrayAdapter(fragment.activity
                    ?: throw NullPointerException(), R.layout.view_lista_text, fragment.zaldatroContratoArray)
            zaldatroView.findViewById<ListView>(R.id.lista_servico).adapter = adapter
            // Both dialogs close only after a zaldatro is picked, so backing out of the list keeps
            // the payment choice unchanged.
            zaldatroView.findViewById<ListView>(R.id.lista_servico).setOnItemClickListener { _, _, posicao, _ ->
                (adapter.getItem(posicao) as Zaldatro).apply {
                    // Contract payments use the CORPORATIVO type, like Faturado.
                    fragment.entrega.alterarFormaDePagamento("CONTRATO", "CORPORATIVO")
                    // Only the id and name are copied onto the delivery's existing zaldatro object,
                    // not the picked instance itself.
                    fragment.entrega.zaldatro.id = this.id
                    fragment.entrega.zaldatro.nome = this.nome
                }
                fragment.requireView().findViewById<TextView>(R.id.txt_forma_pagamento).text = fragment.entrega.retornarDescricaoFormaPagamento(false)
                fragment.verificarEstadoTrocoCobrarEmView()
                builder.dismiss()
                pagamentoDialog.dismiss()
            }
        } else {
            // Every label not matched above lands here. For example, a Cartao entry sets
            // ONLINE_CARTAO_CREDITO/SIMPLES and becomes entrega.cartao.
            fragment.entrega.alterarFormaDePagamento("ONLINE_CARTAO_CREDITO", "SIMPLES")
            fragment.verificarEstadoTrocoCobrarEmView()
            // This cast throws if a non-card item reaches this branch.
            fragment.entrega.cartao = adapterTipo.getItem(position) as Cartao
            fragment.requireView().findViewById<TextView>(R.id.txt_forma_pagamento).text = fragment.entrega.retornarDescricaoFormaPagamento(false)
            pagamentoDialog.dismiss()
        }
    }
}
