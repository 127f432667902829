// Stand-in for Anko's org.jetbrains.anko.custom.async (the older name of doAsync).
package org.jetbrains.anko.custom

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import java.util.concurrent.Future

fun <T> T.async(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> = doAsync(task)
