// Stand-in for Anko's RecyclerView DSL (org.jetbrains.anko.recyclerview.v7.recyclerView).
package org.jetbrains.anko.recyclerview.v7

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

fun ViewGroup.recyclerView(init: RecyclerView.() -> Unit): RecyclerView {
    val view = RecyclerView(context)
    view.init()
    addView(view)
    return view
}
