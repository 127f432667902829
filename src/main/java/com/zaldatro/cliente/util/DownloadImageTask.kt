package com.zaldatro.cliente.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.widget.ImageView
import java.net.URL

/**
 * Downloads the image at the url given to execute off the main thread and shows it in imageView,
 * scaled to largura pixels wide with its proportion kept. A failed download leaves the view as is,
 * and so does one that ends after a newer task was started for the same view.
 */
class DownloadImageTask(private val imageView: ImageView, private val largura: Int) : AsyncTask<String, Void, Bitmap?>() {

    override fun onPreExecute() {
        // Set on the main thread before the download, so a newer task on the same view replaces
        // the tag and this task's result is dropped.
        imageView.tag = this
    }

    override fun doInBackground(vararg urls: String): Bitmap? {
        return try {
            val bitmap = URL(urls[0]).openStream().use { BitmapFactory.decodeStream(it) } ?: return null
            // Height keeps the proportion with integer division: 400×300 at largura 150 gives
            // 150×112.
            Bitmap.createScaledBitmap(bitmap, largura, largura * bitmap.height / bitmap.width, true)
        } catch (e: Exception) {
            // Any failure (network, read or decode) gives null.
            null
        }
    }

    override fun onPostExecute(bitmap: Bitmap?) {
        if (bitmap != null && imageView.tag === this) imageView.setImageBitmap(bitmap)
    }
}
