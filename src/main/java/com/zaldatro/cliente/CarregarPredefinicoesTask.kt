/*
 * Runs as an Anko async block. It fetches the carrier presets on the background thread, then posts
 * CarregarPredefinicoesRunnable to the UI thread to apply them.
 */
package com.zaldatro.cliente

import com.zaldatro.cliente.service.PredefinicoesService

import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

class CarregarPredefinicoesTask(val activity: HomeActivity, val transportadora: String, val dialogBuilder: AlertDialogBuilder, val veioDoLoginAutomatico: Boolean) : Function1<AnkoAsyncContext<HomeActivity>, Unit> {
    override fun invoke(p1: AnkoAsyncContext<HomeActivity>) {
        val carregarPredefinicoesApi = PredefinicoesService().carregarPredefinicoesApi(transportadora)

        activity.runOnUiThread(CarregarPredefinicoesRunnable(this, carregarPredefinicoesApi))

        // The activity's progress dialog is dismissed right after posting, without waiting for the
        // runnable. It is skipped when the dialog is null.
        if (activity.progreDialogBuilder != null)
            activity.progreDialogBuilder!!.dismiss()
    }
}
