/*
 * Applies a voucher check result on the UI thread and skips everything if the fragment has lost
 * its activity.
 */
package com.zaldatro.cliente.Fragment

import android.widget.TextView
import com.zaldatro.cliente.R
import com.zaldatro.cliente.domain.ResponseStatus
import es.dmoral.toasty.Toasty

class ValidarVoucherUiRunnable(
    private val action: ValidarVoucherAction,
    private val validarVoucherApi: ResponseStatus
) : Runnable {
    override fun run() {
        if (action.fragment.activity != null) {
            // A rejected code only shows the server message, and dialogBuilder stays open.
            if (!validarVoucherApi.status)
                Toasty.warning(
                    action.fragment.activity!!,
                    validarVoucherApi.mensagem,
                    Toasty.LENGTH_SHORT, true
                ).show()
            else {
                // On acceptance the label shows the code, for example "Cupom (PROMO10)". The code
                // is then stored on entrega and calcularOrcamento runs with it before the dialog
                // closes.
                action.fragment.requireView().findViewById<TextView>(R.id.txt_cupom_desconto).text =
                    "Cupom (${action.voucher})"
                action.fragment.entrega.cupom = action.voucher
                action.fragment.calcularOrcamento()
                action.dialogBuilder.dismiss()
            }
        }
    }
}
