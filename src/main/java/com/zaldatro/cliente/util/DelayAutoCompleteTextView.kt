/*
 * Defers autocomplete filtering until typing pauses: each filter request replaces any pending one,
 * and the handler runs the real filtering only once a request survives the whole delay.
 */
package com.zaldatro.cliente.util

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

class DelayAutoCompleteTextView(context: Context, attrs: AttributeSet) : AppCompatAutoCompleteTextView(context, attrs) {

    private var mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY

    // Runs the real filtering once the delay has passed without new input
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // arg1 is never set when the message is queued, so the key code arrives here as 0.
            super@DelayAutoCompleteTextView.performFiltering(msg.obj as CharSequence, msg.arg1)
        }
    }

    fun setAutoCompleteDelay(autoCompleteDelay: Int) {
        mAutoCompleteDelay = autoCompleteDelay
    }

    override fun performFiltering(text: CharSequence, keyCode: Int) {
        // With the default 750 ms, keystrokes 200 ms apart yield one filter pass, 750 ms after the
        // last.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED)
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), mAutoCompleteDelay.toLong())
    }

    companion object {
        private var MESSAGE_TEXT_CHANGED = 100
        private var DEFAULT_AUTOCOMPLETE_DELAY = 750
    }
}
