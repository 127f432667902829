/*
 * Watches the card form's postal-code field and starts an address lookup once the typed value has
 * exactly 8 characters and the device is online, showing a progress dialog while
 * BuscarEnderecoViaCepAsync runs in the background.
 */
package com.zaldatro.cliente.Fragment

import android.view.View

import com.zaldatro.cliente.HomeActivity

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.__TextWatcher

class BuscarEnderecoViaCepCartaoWatcher(val fragment: CriarEntregaFragment,
                                        val adicionarCartaoView: View
                                    ): (__TextWatcher) -> Unit{
    override fun invoke(watcher: __TextWatcher) {
        watcher.onTextChanged { cep, _, _, _ ->
            if (cep?.length != 8){
                return@onTextChanged
            }

            if (!(fragment.activity!! as HomeActivity).verificaConexao()) {
                return@onTextChanged
            }

            // The dialog is created before the task starts and is passed to it, so the task can
            // close it.
            val progressDialog = fragment.criarView.criarProgressDialog(fragment.activity!!)

            // The task receives this watcher, so it can reach the fragment and the card view.
            doAsync(task = BuscarEnderecoViaCepAsync(this@BuscarEnderecoViaCepCartaoWatcher, cep, progressDialog))
        }
    }
}
