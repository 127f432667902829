package com.example.usuario.motoboyclienteversaofinal.util

/**
 * A list adapter whose rows can be moved by dragging and removed by swiping.
 */
interface ItemTouchHelperAdapter {
    /**
     * Returns true when the item was moved.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    /**
     * position is the adapter position of the swiped row.
     */
    fun onItemDismiss(position: Int)
}
