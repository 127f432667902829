/*
 * Animates a swap between the like and dislike images and their captions inside viewAvaliar when
 * the dislike button of the rating panel is clicked. The shared animacaoIniciada flag chooses the
 * branch: when false, img_like shrinks away and the dislike caption slides in; when true,
 * img_dislike half-rotates out and delayed posts bring back img_like and the like caption. Because
 * the flag is a Ref.BooleanRef, any listener built with the same reference reads and updates one
 * value.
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
 * Listener que trata do clique do botão "Dislike" (não gostei) da ferramenta de avaliação.
 * Nele é definida toda a animação para alterar de ícone, tanto no botão quanto na legenda.
 * Além dessa animação, é definida qual será a arte do ícone para cada caso, dependendo de sem
 * fica ou tira avaliação.
 */
class AvaliarDislikeClickListener(private val fragment: DetalhesEntregaFragment,
                                private val animacaoIniciada: Ref.BooleanRef,
                                private val viewAvaliar: View): View.OnClickListener {
    override fun onClick(v: View?) {

        if(animacaoIniciada.element){
            val img_dislikeAnimacao = AnimationUtils.loadAnimation(fragment.activity, R.anim.meiarotacaoinversa)
            viewAvaliar.findViewById<ImageView>(R.id.img_dislike).startAnimation(img_dislikeAnimacao)

            // img_dislike stays disabled for the whole rotation, so a second click cannot restart
            // the animation partway through.
            img_dislikeAnimacao.setAnimationListener(AnimationListener().apply {
                onAnimationStart {
                    viewAvaliar.findViewById<ImageView>(R.id.img_dislike).isEnabled = false
                }
                onAnimationEnd {
                    viewAvaliar.findViewById<ImageView>(R.id.img_dislike).isEnabled = true
                    viewAvaliar.findViewById<ImageView>(R.id.img_dislike).visibility = View.GONE
                    // The posts are staggered: the image swap runs at 50 ms and the caption swap
                    // at 100 ms, so img_like reappears before the like caption slides in.
                    Handler().postDelayed({
                        viewAvaliar.findViewById<ImageView>(R.id.img_like).visibility = View.VISIBLE
                    }, 50)


                    // INVISIBLE keeps the caption's layout space during the 100 ms gap, so nearby
                    // views do not shift before the like caption takes its place.
                    viewAvaliar.findViewById<View>(R.id.ic_avaliar_dislike).visibility = View.INVISIBLE
                    Handler().postDelayed({
                        viewAvaliar.findViewById<View>(R.id.ic_avaliar_dislike).visibility = View.GONE
                        viewAvaliar.findViewById<View>(R.id.ic_avaliar_like).visibility = View.VISIBLE
                        viewAvaliar.findViewById<View>(R.id.ic_avaliar_like).animation = AnimationUtils.makeInChildBottomAnimation(fragment.activity)
                    }, 100)

                }
            })
        }
        else{

            val img_likeAnimacao = AnimationUtils.loadAnimation(fragment.activity, R.anim.reduzirtamanho)
            viewAvaliar.findViewById<ImageView>(R.id.img_like).startAnimation(img_likeAnimacao)

            img_likeAnimacao.setAnimationListener(AnimationListener().apply {
                onAnimationStart {
                    viewAvaliar.findViewById<ImageView>(R.id.img_dislike).isEnabled = false
                }
                onAnimationEnd {
                    // The flag changes only when the shrink ends, so the other branch is taken
                    // only after the swap has fully finished.
                    animacaoIniciada.element = true
                    viewAvaliar.findViewById<ImageView>(R.id.img_dislike).isEnabled = true
                    viewAvaliar.findViewById<ImageView>(R.id.img_like).visibility = View.GONE

                    viewAvaliar.findViewById<View>(R.id.ic_avaliar_dislike).visibility = View.VISIBLE
                    viewAvaliar.findViewById<View>(R.id.ic_avaliar_dislike).animation = AnimationUtils.makeInChildBottomAnimation(fragment.activity)


                }
            })

        }
    }
}
