/*
 * When run, applies a finished request's ResponseStatus to the details screen, so it must run on
 * the UI thread because it touches views. On failure it only shows a warning and leaves the given
 * dialog open. On success it dismisses that dialog, hides the rl_avalie_servico section, and opens
 * a new dialog built from view_avaliar_servico_concluido. Its image starts the rotacaocompleta
 * animation before the dialog is created.
 */
package com.zaldatro.cliente.Fragment

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.zaldatro.cliente.R
import com.zaldatro.cliente.domain.ResponseStatus
import es.dmoral.toasty.Toasty
import org.jetbrains.anko.AlertDialogBuilder

class EnviarDepoimentoUiTask(private var fragment: DetalhesEntregaFragment, private var dialogBuilder: AlertDialogBuilder, private var responseStatus: ResponseStatus) : Runnable {

    override fun run() {
        if (fragment.activity != null) {
            if (!responseStatus.status) {
                Toasty.warning(fragment.activity!!, responseStatus.mensagem, Toast.LENGTH_SHORT, true).show()
            } else {
                dialogBuilder.dismiss()
                val rlAvalie = fragment.requireView().findViewById<RelativeLayout>(R.id.rl_avalie_servico)
                rlAvalie.visibility = View.GONE

                //adicionar uma view de avaliar o serviço
                val view = fragment.criarView.criarView(R.layout.view_avaliar_servico_concluido, fragment.activity!!)

                //criar o alert
                val rotacao = AnimationUtils.loadAnimation(fragment.activity!!, R.anim.rotacaocompleta)
                val imgAvaliacaoApenas = view.findViewById<ImageView>(R.id.img_avaliacao_concluida)
                imgAvaliacaoApenas.startAnimation(rotacao)
                fragment.criarView.criarAlertDialog(view, true, fragment.activity!!)
            }
        }
    }
}
