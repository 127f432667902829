// Stand-in for Anko's coroutine listeners (org.jetbrains.anko.sdk27.coroutines: onItemClick,
// onItemSelectedListener, textChangedListener, __TextWatcher).
package org.jetbrains.anko.sdk27.coroutines

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// View callbacks arrive on the main thread, so the handler starts right there.
private fun launchHere(block: suspend CoroutineScope.() -> Unit) {
    CoroutineScope(Dispatchers.Unconfined).launch(block = block)
}

fun AdapterView<out Adapter>.onItemClick(handler: suspend CoroutineScope.(AdapterView<*>?, View?, Int, Long) -> Unit) {
    setOnItemClickListener { p0, p1, p2, p3 -> launchHere { handler(p0, p1, p2, p3) } }
}

fun AdapterView<out Adapter>.onItemSelectedListener(init: __AdapterView_OnItemSelectedListener.() -> Unit) {
    setOnItemSelectedListener(__AdapterView_OnItemSelectedListener().apply(init))
}

fun TextView.textChangedListener(init: __TextWatcher.() -> Unit) {
    addTextChangedListener(__TextWatcher().apply(init))
}

class __AdapterView_OnItemSelectedListener : AdapterView.OnItemSelectedListener {
    private var selected: (suspend CoroutineScope.(AdapterView<*>?, View?, Int, Long) -> Unit)? = null

    fun onItemSelected(listener: suspend CoroutineScope.(AdapterView<*>?, View?, Int, Long) -> Unit) { selected = listener }

    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
        val handler = selected ?: return
        launchHere { handler(p0, p1, p2, p3) }
    }

    /**
     * There is no setter for onNothingSelected, which Anko's listener has; this does nothing.
     */
    override fun onNothingSelected(p0: AdapterView<*>?) {}
}

class __TextWatcher : TextWatcher {
    private var changed: (suspend CoroutineScope.(CharSequence?, Int, Int, Int) -> Unit)? = null
    private var after: (suspend CoroutineScope.(Editable?) -> Unit)? = null

    fun onTextChanged(listener: suspend CoroutineScope.(CharSequence?, Int, Int, Int) -> Unit) { changed = listener }
    fun afterTextChanged(listener: suspend CoroutineScope.(Editable?) -> Unit) { after = listener }

    /**
     * Ignored; Anko's watcher lets a handler be set for it.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val handler = changed ?: return
        launchHere { handler(s, start, before, count) }
    }

    override fun afterTextChanged(s: Editable?) {
        val handler = after ?: return
        launchHere { handler(s) }
    }
}
