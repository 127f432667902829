// Stand-in for the Google Places SDK model types (com.google.android.libraries.places.api.model):
// AutocompleteSessionToken, RectangularBounds, TypeFilter, AutocompletePrediction, Place.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.style.CharacterStyle
import com.google.android.gms.maps.model.LatLng
import java.util.UUID

class AutocompleteSessionToken private constructor(val id: String) {
    companion object {
        fun newInstance() = AutocompleteSessionToken(UUID.randomUUID().toString())
    }
}

class RectangularBounds private constructor(val southwest: LatLng, val northeast: LatLng) {
    companion object {
        fun newInstance(southwest: LatLng, northeast: LatLng) = RectangularBounds(southwest, northeast)
    }
}

/**
 * Only ADDRESS; the SDK enum also has CITIES and others.
 */
enum class TypeFilter { ADDRESS }

class AutocompletePrediction(private val fullText: String) {
    /** No spans are added: the geocoder reports no matched ranges. */
    fun getFullText(matchStyle: CharacterStyle?): SpannableString = SpannableString(fullText)
}

class Place(val name: String?, val address: String?, val latLng: LatLng?)
