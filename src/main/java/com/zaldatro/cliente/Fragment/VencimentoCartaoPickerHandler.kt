/*
 * Receives the month and year picked in the expiry picker and writes the helper's formatted date
 * into the cartao_vencimento field.
 */
package com.zaldatro.cliente.Fragment

import android.view.View
import android.widget.TextView

import com.codetroopers.betterpickers.expirationpicker.ExpirationPickerDialogFragment
import com.zaldatro.cliente.R
import com.zaldatro.cliente.helper.CriarEntregaHelper

internal class VencimentoCartaoPickerHandler(private val view: View?) : ExpirationPickerDialogFragment.ExpirationPickerDialogHandler {
    override fun onDialogExpirationSet(reference: Int, month: Int, year: Int) {
        val dataValidade = CriarEntregaHelper.gerarDataDeValidadeCartao(year, month)
        // When the view is null or lacks the field, the safe calls make this a no-op.
        view?.findViewById<TextView>(R.id.cartao_vencimento)?.text = dataValidade
    }
}
