package com.zaldatro.cliente.util

import android.view.animation.Animation

/**
 * Animation listener whose start and end actions are given as blocks.
 */
class AnimationListener : Animation.AnimationListener {

    /**
     * Both default to no-ops, so an action never set does nothing.
     */
    private var inicio: () -> Unit = {}
    private var fim: () -> Unit = {}

    fun onAnimationStart(acao: () -> Unit) { inicio = acao }

    fun onAnimationEnd(acao: () -> Unit) { fim = acao }

    /**
     * Same name as the setter above, but this overload takes the Animation and runs the stored
     * block.
     */
    override fun onAnimationStart(animation: Animation?) = inicio()

    override fun onAnimationEnd(animation: Animation?) = fim()

    override fun onAnimationRepeat(animation: Animation?) {}
}
