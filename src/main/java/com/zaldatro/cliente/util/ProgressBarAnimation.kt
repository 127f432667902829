package com.zaldatro.cliente.util

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

/**
 * Moves progressBar's value from de to para over the animation's duration.
 */
class ProgressBarAnimation(private val progressBar: ProgressBar, private val de: Int, private val para: Int) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        super.applyTransformation(interpolatedTime, t)
        // de 20 and para 60 at time 0.5 give 40. toInt truncates, so 59.9 shows 59.
        progressBar.progress = (de + (para - de) * interpolatedTime).toInt()
    }
}
