/*
 * Loads cost centers in the background and then, on the UI thread, either warns with the service
 * message or rebuilds the fragment's cost-center list with a placeholder entry first.
 */
package com.zaldatro.cliente.Fragment

import android.widget.Toast

import com.zaldatro.cliente.domain.CentroCusto
import com.zaldatro.cliente.service.CentroDeCustoService

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import org.jetbrains.anko.AnkoAsyncContext

class CarregarCentroDeCustoTask(val fragment: CriarEntregaFragment): (AnkoAsyncContext<CriarEntregaFragment>) -> Unit{
    override fun invoke(p1: AnkoAsyncContext<CriarEntregaFragment>) {
        val service = CentroDeCustoService()
        val result = service.listarCentroDeCustoApi(fragment.context!!)

        // The network call may finish after the fragment has left its activity, so the result is
        // applied only while the activity is still present.
        fragment.requireActivity().runOnUiThread {
            if(fragment.activity != null){
                if(!result.status){
                    Toasty.warning(fragment.activity!!, result.mensagem, Toast.LENGTH_SHORT, true).show()
                }else{
                    val response = result.resultado as ArrayList<CentroCusto>

                    // Clearing first means a repeated load replaces the list instead of appending
                    // to it; the fixed text always sits at index 0, so loaded cost centers start
                    // at index 1.
                    fragment.centrocustoArray.clear()
                    fragment.centrocustoArray.add("sem centro de custo")

                    for(cc in response){
                        fragment.centrocustoArray.add(cc)
                    }
                }
            }
        }
    }
}
