package com.example.usuario.motoboyclienteversaofinal.util

/**
 * A row told when a drag or swipe on it starts and when it ends.
 */
interface ItemTouchHelperViewHolder {
    fun onItemSelected()
    /**
     * Undo here whatever onItemSelected changed on the row.
     */
    fun onItemClear()
}
