/*
 * Configures the Anko alert used to pick a delivery city. It places the given view in the dialog,
 * connects its RecyclerView to the supplied layout manager and adapter, and sets the title.
 * Dismissal is handled by MontarPopupCidadeDismissListener. On cancel, API 17 and above rotate the
 * fragment's btn_home_cidade back to 0 degrees over 250 ms.
 */
package com.zaldatro.cliente.Fragment

import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldatro.cliente.R
import com.zaldatro.cliente.adapter.ListaCidadesAdapter
import org.jetbrains.anko.AlertBuilder

internal class PopupCidadeConfig(
    val fragment: CriarEntregaFragment,
    private val cidadeView: View,
    private val linearLayoutManager: LinearLayoutManager,
    private val cidadeAdapter: ListaCidadesAdapter
) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.customView = cidadeView
        alert.isCancelable = true

        cidadeView.findViewById<RecyclerView>(R.id.rv_lista_cidades).layoutManager = linearLayoutManager
        cidadeView.findViewById<RecyclerView>(R.id.rv_lista_cidades).adapter = cidadeAdapter

        cidadeView.findViewById<TextView>(R.id.txt_titulo_servico_cidade).text = "Selecione a cidade de entrega:"
        alert.onDismissed(MontarPopupCidadeDismissListener(this))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            alert.onCancelled {
                // The ?. chain skips the animation when the fragment has no view or the button is
                // not found.
                fragment.view?.findViewById<View>(R.id.btn_home_cidade)?.animate()?.rotation(0f)?.duration = 250
            }
        }
    }
}
