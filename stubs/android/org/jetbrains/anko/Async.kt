// Stand-in for Anko Commons' async helpers (org.jetbrains.anko.doAsync, AnkoAsyncContext.uiThread).
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** Posts [f] to the main looper; it is skipped if the receiver is gone or its activity is finishing. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    if (weakRef.get() == null) return false
    // Posts even from the main thread, where Anko runs f at once.
    Handler(Looper.getMainLooper()).post {
        val ref = weakRef.get() ?: return@post
        val activity = if (ref is Fragment) ref.activity ?: return@post else ref as? Activity
        if (activity?.isFinishing != true) f(ref)
    }
    return true
}

/** Runs [task] on a background thread; a throwable it raises is logged, not rethrown. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit(Callable {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    })
}
