/*
 * Fetches the contract entries in the background and hands them to the fragment on the UI thread,
 * or shows the service's warning message when the call reports failure.
 */
package com.zaldatro.cliente.Fragment

import android.widget.Toast

import com.zaldatro.cliente.domain.Zaldatro
import com.zaldatro.cliente.service.ZaldatroContratoService

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import org.jetbrains.anko.AnkoAsyncContext

class CarregarDadosZaldatroContratoTask(val fragment: CriarEntregaFragment): (AnkoAsyncContext<CriarEntregaFragment>) -> Unit{
    override fun invoke(p1: AnkoAsyncContext<CriarEntregaFragment>) {
        val service = ZaldatroContratoService()
        // This call blocks the worker thread that doAsync provides; the fragment must still hold a
        // context here, or the !! throws.
        val result = service.listarZaldatroContratoApi(fragment.context!!)

        fragment.requireActivity().runOnUiThread {
            if(fragment.activity != null){
                if(!result.status){
                    Toasty.warning(fragment.activity!!, result.mensagem, Toast.LENGTH_SHORT, true).show()
                }else{
                    val zaldatroContrato = result.resultado as ArrayList<Zaldatro>

                    // The whole list reference is swapped, not cleared and refilled, so holders of
                    // the old list keep the old entries.
                    fragment.zaldatroContratoArray = zaldatroContrato
                }
            }
        }
    }
}
