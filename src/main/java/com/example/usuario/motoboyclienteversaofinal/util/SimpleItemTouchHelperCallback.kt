/*
 * Connects an ItemTouchHelper to a list. getMovementFlags decides which gestures a row may start.
 * onMove and onSwiped hand the row's adapter positions to the ItemTouchHelperAdapter.
 * onSelectedChanged and clearView tell a row that implements ItemTouchHelperViewHolder when a
 * gesture begins and ends. The two switches live in the companion object, so every instance shares
 * them.
 */
package com.example.usuario.motoboyclienteversaofinal.util

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Passes drags (up and down, after a long press) and swipes (to either side) to the adapter;
 * each one is allowed only while its flag is on.
 */
class SimpleItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    companion object {
        /**
         * These are read each time a gesture may start, so a change applies from the next drag or
         * swipe; with both false, rows get no movement flags at all.
         */
        var dragOn = false
        var swipeOn = false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val drag = if (dragOn) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0
        val swipe = if (swipeOn) ItemTouchHelper.START or ItemTouchHelper.END else 0
        return makeMovementFlags(drag, swipe)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // The adapter's answer is returned as is; true tells ItemTouchHelper the row now sits at
        // the target's position.
        return adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The direction is ignored, so a swipe to either side removes the row.
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // Any non-idle state, dragging or swiping, marks the row as selected; rows that do not
        // implement the interface are skipped by the safe cast.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
            (viewHolder as? ItemTouchHelperViewHolder)?.onItemSelected()
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // The base reset runs first, and only then is the row told the gesture is over.
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? ItemTouchHelperViewHolder)?.onItemClear()
    }
}
