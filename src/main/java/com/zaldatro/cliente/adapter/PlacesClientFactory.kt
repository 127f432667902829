/*
 * Each invoke creates a new Places client from the stored context's application context. The class
 * can be passed wherever a () -> PlacesClient is expected.
 */
package com.zaldatro.cliente.adapter

import android.content.Context

import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient

class PlacesClientFactory(private val context: Context) : () -> PlacesClient {
    override fun invoke(): PlacesClient {
        return Places.createClient(context.applicationContext)
    }
}
