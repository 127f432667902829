/*
 * Applies a confirmation result on the UI thread and does nothing if the fragment was detached
 * while the request ran.
 */
package com.zaldatro.cliente.Fragment

import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.domain.ResponseStatus
import es.dmoral.toasty.Toasty

class ConfirmarEntregaUiRunnable(
    private val action: ConfirmarEntregaAction,
    private val confirmarEntregaApi: ResponseStatus
) : Runnable {
    override fun run() {
        if (action.fragment.activity != null) {
            // A failed status only shows the server message as a warning toast.
            if (!confirmarEntregaApi.status)
                Toasty.warning(
                    action.fragment.activity!!,
                    confirmarEntregaApi.mensagem,
                    Toasty.LENGTH_SHORT, true
                ).show()
            else {
                // resultado must hold a Long, or the cast throws; the id is stored before
                // HomeActivity.removeFragmentsCriarEntregaAbreDetalhes is called.
                action.fragment.entrega.id = confirmarEntregaApi.resultado as Long
                (action.fragment.activity as HomeActivity).removeFragmentsCriarEntregaAbreDetalhes()
            }
        }
    }
}
