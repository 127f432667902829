// Stand-in for the Google Places SDK client (com.google.android.libraries.places.api.net): PlacesClient,
// FindAutocompletePredictionsRequest and -Response. Predictions come from android.location.Geocoder.
package com.google.android.libraries.places.api.net

import android.content.Context
import android.location.Geocoder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter
import java.util.concurrent.Callable
import java.util.concurrent.Executors

private const val MAX_RESULTS = 5
private val geocoderExecutor = Executors.newCachedThreadPool()

class PlacesClient internal constructor(private val context: Context) {
    // typeFilter and sessionToken are ignored, unlike the SDK, where the type filter restricts
    // results.
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> =
        Tasks.call(geocoderExecutor, Callable {
            val geocoder = Geocoder(context)
            val bounds = request.locationBias
            val found = if (bounds == null) geocoder.getFromLocationName(request.query, MAX_RESULTS)
            else geocoder.getFromLocationName(request.query, MAX_RESULTS, bounds.southwest.latitude,
                bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude)
            FindAutocompletePredictionsResponse(found.orEmpty()
                .filter { request.country == null || it.countryCode.equals(request.country, ignoreCase = true) }
                .map { a -> AutocompletePrediction((0..a.maxAddressLineIndex).joinToString(", ") { a.getAddressLine(it) }) })
        })
}

class FindAutocompletePredictionsResponse(val autocompletePredictions: List<AutocompletePrediction>)

class FindAutocompletePredictionsRequest private constructor(
    val query: String,
    val locationBias: RectangularBounds?,
    val country: String?,
    val typeFilter: TypeFilter?,
    val sessionToken: AutocompleteSessionToken?
) {
    class Builder {
        private var query = ""
        private var locationBias: RectangularBounds? = null
        private var country: String? = null
        private var typeFilter: TypeFilter? = null
        private var sessionToken: AutocompleteSessionToken? = null

        fun setQuery(query: String) = apply { this.query = query }
        fun setLocationBias(bounds: RectangularBounds?) = apply { locationBias = bounds }
        fun setCountry(country: String?) = apply { this.country = country }
        fun setTypeFilter(filter: TypeFilter?) = apply { typeFilter = filter }
        fun setSessionToken(token: AutocompleteSessionToken?) = apply { sessionToken = token }
        fun build() = FindAutocompletePredictionsRequest(query, locationBias, country, typeFilter, sessionToken)
    }

    companion object {
        fun builder() = Builder()
    }
}
