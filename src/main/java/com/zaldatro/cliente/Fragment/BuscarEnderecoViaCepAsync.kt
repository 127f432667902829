/*
 * Looks up an address for a typed CEP off the UI thread and fills the card form's address, city
 * and UF fields. Failures show the service message as a warning toast. The progress dialog closes
 * first in the UI block, whether or not the fragment is still attached.
 */
package com.zaldatro.cliente.Fragment

import android.widget.EditText
import android.widget.Toast

import com.zaldatro.cliente.R
import com.zaldatro.cliente.domain.CEP
import com.zaldatro.cliente.helper.CriarEntregaHelper
import com.zaldatro.cliente.service.BuscaPorCepService

import es.dmoral.toasty.Toasty

import kotlinx.coroutines.CoroutineScope

import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

/**
 * Nested background task for the card form's CEP lookup. It reaches the fragment through
 * parent.fragment.
 */
internal class BuscarEnderecoViaCepAsync(private val parent: BuscarEnderecoViaCepCartaoWatcher, private val charSequence: CharSequence, private val progressDialog: AlertDialogBuilder) : Function1<AnkoAsyncContext<CoroutineScope>, Unit> {
    override fun invoke(ankoAsyncContext: AnkoAsyncContext<CoroutineScope>) {
        // The raw CharSequence is sent as text, so any formatting the user typed reaches the
        // service unchanged.
        val status = BuscaPorCepService().requisitarCepParaApi(parent.fragment.context
                ?: throw NullPointerException(), charSequence.toString())
        parent.fragment.requireActivity().runOnUiThread {
            // This runs before the attach check, so the spinner closes even when the result is
            // then discarded.
            progressDialog.dismiss()
            if (parent.fragment.activity != null) {
                if (!status.status) {
                    Toasty.warning(parent.fragment.activity
                            ?: throw NullPointerException(), status.mensagem, Toast.LENGTH_SHORT, true).show()
                } else {
                    // A true status is taken to mean resultado holds a CEP; any other type would
                    // throw a ClassCastException here.
                    val cep = status.resultado as CEP
                    val rua = cep.rua
                    val cidade = cep.cidade
                    val uf = cep.uf
                    // An empty rua leaves the address field as the user had it, whereas empty city
                    // and UF clear their fields below.
                    if (rua != "") {
                        val resumeEnderecoCep = CriarEntregaHelper.resumeEnderecoCep(rua)
                        // The helper's result is preferred; when it comes back empty, the
                        // unprocessed rua is written instead.
                        if (resumeEnderecoCep != "") {
                            parent.adicionarCartaoView.findViewById<EditText>(R.id.cartao_endereco).setText(resumeEnderecoCep)
                        } else {
                            parent.adicionarCartaoView.findViewById<EditText>(R.id.cartao_endereco).setText(rua)
                        }
                    }

                    // Both branches leave the field equal to cidade. The explicit empty-string
                    // branch means a previous lookup's city never lingers.
                    if (cidade != "") {
                        parent.adicionarCartaoView.findViewById<EditText>(R.id.cartao_cidade).setText(cidade)
                    } else {
                        parent.adicionarCartaoView.findViewById<EditText>(R.id.cartao_cidade).setText("")
                    }

                    // Same as the city: an empty uf blanks cartao_uf, otherwise it is copied as
                    // is.
                    if (uf != "") {
                        parent.adicionarCartaoView.findViewById<EditText>(R.id.cartao_uf).setText(uf)
                    } else {
                        parent.adicionarCartaoView.findViewById<EditText>(R.id.cartao_uf).setText("")
                    }

                }
            }
        }
    }
}
