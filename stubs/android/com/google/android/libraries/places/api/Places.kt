// Stand-in for the Google Places SDK entry point (com.google.android.libraries.places.api.Places).
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    private var apiKey: String? = null

    fun initialize(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    fun isInitialized(): Boolean = apiKey != null

    /**
     * Skips the initialize check; the SDK throws there.
     */
    fun createClient(context: Context): PlacesClient = PlacesClient(context.applicationContext)
}
