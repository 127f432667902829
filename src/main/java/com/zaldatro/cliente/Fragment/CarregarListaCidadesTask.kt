/*
 * Downloads the city list in the background, stores it in the fragment and builds the city popup
 * on the UI thread, then closes the progress dialog it was given.
 */
package com.zaldatro.cliente.Fragment

import android.widget.Toast

import com.zaldatro.cliente.domain.Cidade
import com.zaldatro.cliente.service.ListarCidadesService

import es.dmoral.toasty.Toasty

import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

class CarregarListaCidadesTask(private val fragment: CriarEntregaFragment,
                               private val progressDialog: AlertDialogBuilder): (AnkoAsyncContext<CriarEntregaFragment>) -> Unit{
    override fun invoke(p1: AnkoAsyncContext<CriarEntregaFragment>) {

        // Resgata lista de cidades
        val listarCidades = ListarCidadesService()
        // Uses the activity as the context, so the fragment must be attached when the task starts.
        val response = listarCidades.listarCidadesApi(fragment.activity!!)

        fragment.requireActivity().runOnUiThread {
            if (fragment.activity != null) {
                if (!response.status) {
                    Toasty.warning(fragment.activity!!, response.mensagem, Toast.LENGTH_SHORT, true).show()
                } else {
                    // The cities and the loaded flag are stored before montarPopupCidade is
                    // called, so both are already in place when it runs.
                    fragment.cidades = response.resultado as Array<Cidade>
                    fragment.carregouCidades = true
                    fragment.montarPopupCidade()
                }
            }
        }

        // If the fragment is detached, the task returns and the dialog is left open.
        if (fragment.activity == null) return
        progressDialog.dismiss()
    }
}
