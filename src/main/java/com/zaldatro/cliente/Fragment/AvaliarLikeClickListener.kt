/*
 * Handles a click on the like button of the rating panel, doing the same work as
 * AvaliarDislikeClickListener with the roles of the two buttons swapped. When the shared
 * animacaoIniciada flag is false, img_dislike shrinks while img_like is disabled; at the end the
 * flag is set, img_dislike is removed and the like caption slides up from the bottom. When the
 * flag is true, img_like half-rotates out, img_dislike reappears after 50 ms and the dislike
 * caption replaces the like caption after 100 ms.
 */
package com.zaldatro.cliente.Fragment

import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.zaldatro.cliente.R
import com.zaldatro.cliente.util.AnimationListener
import kotlin.jvm.internal.Ref

/**
 * Listener que trata do clique do botão "Like" (gostei) da ferramenta de avaliação.
 * Nele é definida toda a animação para alterar de ícone, tanto no botão quanto na legenda.
 * Além dessa animação, é definida qual será a arte do ícone para cada caso, dependendo de sem
 * fica ou tira avaliação.
 */
class AvaliarLikeClickListener(private val fragment: DetalhesEntregaFragment,
                               private val animacaoIniciada: Ref.BooleanRef,
                               private val viewAvaliar: View): View.OnClickListener {
    override fun onClick(v: View?) {
        //Avaliou
        if(animacaoIniciada.element) {
             val img_likeAnimacao = AnimationUtils.loadAnimation(fragment.activity, R.anim.meiarotacaoinversa)
             viewAvaliar.findViewById<ImageView>(R.id.img_like).startAnimation(img_likeAnimacao)

             // Disabling img_like from start to end of the rotation keeps repeated clicks from
             // starting overlapping animations on the same view.
             img_likeAnimacao.setAnimationListener(AnimationListener().apply {
                 onAnimationStart {
                     viewAvaliar.findViewById<ImageView>(R.id.img_like).isEnabled = false
                 }
                 onAnimationEnd {
                     viewAvaliar.findViewById<ImageView>(R.id.img_like).isEnabled = true
                     viewAvaliar.findViewById<ImageView>(R.id.img_like).visibility = View.GONE
                     // Handler() binds to the looper of the thread running the animation callback,
                     // so both delayed posts run on the UI thread after 50 ms and 100 ms.
                     Handler().postDelayed({
                         viewAvaliar.findViewById<ImageView>(R.id.img_dislike).visibility = View.VISIBLE
                     }, 50)


                     // The like caption is hidden first but keeps its space; only at 100 ms is it
                     // made GONE, as the dislike caption becomes visible with its slide-in.
                     viewAvaliar.findViewById<View>(R.id.ic_avaliar_like).visibility = View.INVISIBLE
                     Handler().postDelayed({
                         viewAvaliar.findViewById<View>(R.id.ic_avaliar_like).visibility = View.GONE
                         viewAvaliar.findViewById<View>(R.id.ic_avaliar_dislike).visibility = View.VISIBLE
                         viewAvaliar.findViewById<View>(R.id.ic_avaliar_dislike).animation = AnimationUtils.makeInChildBottomAnimation(fragment.activity)
                     }, 100)
                     
                 }
             })

        }
        //Não avaliou
        else {
            val img_dislikeAnimacao = AnimationUtils.loadAnimation(fragment.activity, R.anim.reduzirtamanho)
            viewAvaliar.findViewById<ImageView>(R.id.img_dislike).startAnimation(img_dislikeAnimacao)

            // The clicked button, img_like, is disabled while the other button shrinks, so it
            // cannot be clicked again until the swap completes.
            img_dislikeAnimacao.setAnimationListener(AnimationListener().apply {
                onAnimationStart {
                    viewAvaliar.findViewById<ImageView>(R.id.img_like).isEnabled = false
                }
                onAnimationEnd {
                    // Setting the flag at the end rather than at the start means the next click
                    // through either listener reads true only after img_dislike is gone.
                    animacaoIniciada.element = true
                    viewAvaliar.findViewById<ImageView>(R.id.img_like).isEnabled = true
                    viewAvaliar.findViewById<ImageView>(R.id.img_dislike).visibility = View.GONE

                    viewAvaliar.findViewById<View>(R.id.ic_avaliar_like).visibility = View.VISIBLE
                    // Assigning the animation property attaches the bottom slide-in, which plays
                    // when the caption is next drawn instead of being started explicitly.
                    viewAvaliar.findViewById<View>(R.id.ic_avaliar_like).animation = AnimationUtils.makeInChildBottomAnimation(fragment.activity)
                }
            })
        }

    }
}
