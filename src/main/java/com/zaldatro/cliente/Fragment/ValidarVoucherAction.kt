/*
 * Validates a voucher code on Anko's background thread by passing the code and address count to
 * VoucherService, then posts the ResponseStatus to ValidarVoucherUiRunnable on the UI thread.
 * dialogBuilder is closed by that runnable on success, while progressDialog is closed here.
 */
package com.zaldatro.cliente.Fragment

import com.zaldatro.cliente.service.VoucherService
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.AnkoAsyncContext

class ValidarVoucherAction(
    val fragment: CriarEntregaFragment,
    val voucher: String,
    val quantidadeEnderecos: String,
    val dialogBuilder: AlertDialogBuilder,
    val progressDialog: AlertDialogBuilder
) : (AnkoAsyncContext<CriarEntregaFragment>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<CriarEntregaFragment>) {
        val validarVoucherApi = VoucherService().validarVoucherApi(
            fragment.context!!,
            voucher,
            quantidadeEnderecos
        )

        fragment.requireActivity()
            .runOnUiThread(
                ValidarVoucherUiRunnable(
                    this,
                    validarVoucherApi
                )
            )

        // The progress dialog is dismissed only while the fragment still has an activity.
        if (fragment.activity == null)
            return
        progressDialog.dismiss()
    }

}
