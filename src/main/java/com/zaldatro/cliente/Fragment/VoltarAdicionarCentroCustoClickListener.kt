/*
 * Switches the cost-centre view from add mode back to select mode. GONE also frees the add
 * section's layout space.
 */
package com.zaldatro.cliente.Fragment

import android.view.View

import com.zaldatro.cliente.R

internal class VoltarAdicionarCentroCustoClickListener(private val custoView: View) : View.OnClickListener {
    override fun onClick(view: View?) {
        custoView.findViewById<View>(R.id.ic_selecionar_centro_custo).visibility = View.VISIBLE
        custoView.findViewById<View>(R.id.ic_adicionar_centro_custo).visibility = View.GONE
    }
}
