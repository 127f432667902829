package com.zaldatro.cliente.adapter

import android.view.View
import org.jetbrains.anko.AlertDialogBuilder

/**
 * GPS search is left wholly to the adapter; this listener changes no screen state itself.
 */
class ConfigurarEnderecoBuscaGpsListener(private val lambda: ConfigurarEnderecoLambda,
                                         private val formaEnderecoDialog: AlertDialogBuilder,
                                         private val formaEnderecoView: View) : View.OnClickListener {
    override fun onClick(p0: View?) {
        lambda.adapter.buscaPorGps(lambda.holder, formaEnderecoDialog, formaEnderecoView)
    }
}
