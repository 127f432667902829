/*
 * Fills an autocomplete field with address suggestions from the Places SDK. The filter's
 * performFiltering runs on a worker thread and calls getAutocomplete, which sends a prediction
 * request biased to mBounds and limited to Brazil and to addresses, then blocks until it
 * completes. Each prediction's full text becomes a PlaceAutocomplete. publishResults replaces
 * mResultList on the UI thread and notifies the view, and getCount and getItem read that list.
 * Every request shares the one session token created with the adapter.
 */
package com.zaldatro.cliente.adapter

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient

class PlaceAutocompleteAdapter(context: Context, resource: Int, private val mBounds: RectangularBounds, private val mPlacesClient: PlacesClient) : ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete>(context, resource) , Filterable {
    private var mResultList: ArrayList<PlaceAutocomplete> =  ArrayList<PlaceAutocomplete>()
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * City key set through setCidade and passed to ajustarNomeCidade when the filter runs.
     */
    private var cidade: String = ""
    /**
     * Created once per adapter instance, so every query from this instance is sent under the same
     * autocomplete session.
     */
    private val token: AutocompleteSessionToken=AutocompleteSessionToken.newInstance()

    fun setCidade(cidade: String){
        this.cidade = cidade
    }

    fun setGoogleApiClient(googleApiClient: GoogleApiClient?) {
        // A null or disconnected client is stored as null; getAutocomplete queries the Places
        // client without it.
        if (googleApiClient == null || !googleApiClient.isConnected) {
            mGoogleApiClient = null
        } else {
            mGoogleApiClient = googleApiClient
        }
    }

    override fun getCount(): Int {
        return mResultList.size
    }

    override fun getItem(position: Int): PlaceAutocomplete {
        return mResultList[position]
    }

    /**
     * Maps known city keys of the form state/slug to display names, and returns any unknown key as
     * given. For example, "sp/santos" becomes "Santos - SP - Brasil" and "xx/abc" stays "xx/abc".
     */
    private fun ajustarNomeCidade(mCidade: String): String {
        return when (mCidade) {
            "df/brasilia" -> "Brasília - DF - Brasil"
            "ce/fortaleza" -> "Fortaleza - CE - Brasil"
            "go/goiania" -> "Goiânia - GO - Brasil"
            "ba/salvador" -> "Salvador - BA - Brasil"
            "ma/sao-luis" -> "São Luís - MA - Brasil"
            "ba/feira-de-santana" -> "Feira de Santana - BA - Brasil"
            "es/vitoria" -> "Vitória - ES - Brasil"
            "mg/belo-horizonte" -> "Belo Horizonte - MG, Brasil"
            "rj/rio-de-janeiro" -> "Rio de janeiro - RJ, Brasil"
            "sp/sao-paulo" -> "São Paulo - SP, Brasil"
            "sp/santos" -> "Santos - SP - Brasil"
            "pr/curitiba" -> "Curitiba - PR, Brasil"
            "pe/recife" -> "Recife - PE - Brasil"
            "sc/joinville" -> "Joinville - SC, Brasil"
            "rs/porto-alegre" -> "Porto Alegre - RS, Brasil"
            "mt/cuiaba" -> "Cuiabá - MT, Brasil"
            "sc/florianopolis" -> "Florianópolis - SC, Brasil"
            "portugal/lisboa" -> "Lisboa - Portugal"
            else -> mCidade
        }
    }

    override fun getFilter(): android.widget.Filter {
        return object : android.widget.Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                ajustarNomeCidade(cidade)
                // Retrieve the autocomplete results; mResultList itself changes only in
                // publishResults, on the UI thread.
                val resultList = getAutocomplete(constraint.toString())
                // Assign the data to the FilterResults
                filterResults.values = resultList
                filterResults.count = resultList.size
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                // The cast holds because getAutocomplete returns an ArrayList on both of its
                // paths.
                mResultList = results.values as ArrayList<PlaceAutocomplete>
                // A non-empty result redraws the list, while zero results call
                // notifyDataSetInvalidated so the view treats the data as no longer valid.
                if (results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    /**
     * Tasks.await blocks, so this must run off the main thread, as it does from performFiltering.
     * An exception from the task propagates out of the filter.
     */
    private fun getAutocomplete(constraint: CharSequence): ArrayList<PlaceAutocomplete> {
        if (constraint.isNotEmpty()) {
            // Submit the query to the autocomplete API and block until the returned Task completes.
            val task = mPlacesClient.findAutocompletePredictions(
                FindAutocompletePredictionsRequest.builder()
                    .setLocationBias(mBounds)
                    .setCountry("br")
                    .setTypeFilter(TypeFilter.ADDRESS)
                    .setQuery(constraint.toString())
                    .setSessionToken(token)
                    .build()
            )
            // Tasks.await throws ExecutionException when the task fails and InterruptedException
            // when the waiting thread is interrupted.
            val autocompletePredictions = Tasks.await(
                task
            )
            val predictions = autocompletePredictions.autocompletePredictions
            val iterator = predictions.iterator()
            val size = predictions.size
            // Capacity equals the prediction count, so five predictions give a list of capacity
            // five, and the results keep the API's order.
            val resultList = ArrayList<PlaceAutocomplete>(size)
            while (iterator.hasNext()) {
                val prediction = iterator.next()
                // getFullText(null) returns the whole suggestion text without styling applied to
                // the matched parts.
                resultList.add(PlaceAutocomplete(prediction.getFullText(null)))
            }
            return resultList
        }
        // With no text, the last results are returned again unchanged.
        return mResultList
    }

    /**
     * Holds one suggestion. Its toString gives the text the ArrayAdapter displays and the field
     * inserts when the suggestion is chosen.
     */
    inner class PlaceAutocomplete (
        var description: CharSequence
    ) {
        override fun toString(): String {
            return description.toString()
        }
    }

}
