/*
 * Supplies an autocomplete field with the client's favorites, fetched from a remote service as the
 * user types. The filter calls listarFavoritosCliente, which starts a background request and
 * returns at once, so the filter hands back whatever list is held at that moment. The request's
 * answer later replaces listaFavoritos on the UI thread and refreshes the view, and getCount and
 * getItem read that same list. The context must be a HomeActivity, which also supplies the
 * connectivity check.
 */
package com.zaldatro.cliente.adapter

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.Toast
import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.domain.Favoritos
import com.zaldatro.cliente.service.ListarFavoritosService
import es.dmoral.toasty.Toasty
import org.jetbrains.anko.doAsync

class FavoritosAutoCompleteAdapter(context: Context, textViewResourceId: Int) : ArrayAdapter<Favoritos>(context, textViewResourceId), Filterable {
    var listaFavoritos: ArrayList<Favoritos> = ArrayList()
    /**
     * Context cast to HomeActivity, used for the connectivity check, as the service's context and
     * to return to the UI thread.
     */
    val activity: HomeActivity

    init {
        // Throws ClassCastException when the adapter is built with any other kind of context.
        activity = context as HomeActivity
        listaFavoritos = ArrayList()
    }

    override fun getCount(): Int {
        return listaFavoritos.size
    }

    override fun getItem(index: Int): Favoritos {
        return listaFavoritos[index]
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults: FilterResults = FilterResults()
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    if (constraint.isNotEmpty()) {
                        // The request is asynchronous, so the results assigned below hold the list
                        // from before this query, not its answer.
                        listarFavoritosCliente(constraint.toString())
                    }
                } else {
                    // A null constraint empties the list, while an empty string leaves it as it
                    // was.
                    listaFavoritos.clear()
                }
                // Assign the data to the FilterResults
                filterResults.values = listaFavoritos
                filterResults.count = listaFavoritos.size
                return filterResults
            }
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    /**
     * Returns without any request or message when there is no connection. Otherwise a failed
     * request shows the service message as a warning, and a successful one swaps in the returned
     * list, refreshes the view and warns when it is empty.
     */
    fun listarFavoritosCliente(filtro: String) {
        if (!activity.verificaConexao()){
            return
        }
        doAsync() {
            val status= ListarFavoritosService().requisitarFavoritos(activity, filtro)
            this@FavoritosAutoCompleteAdapter.activity.runOnUiThread(){
                if (this@FavoritosAutoCompleteAdapter.activity == null){
                    return@runOnUiThread
                }
                if (!status.status){
                    Toasty.warning(activity, status.mensagem, Toast.LENGTH_SHORT,true).show()
                }else {
                    listaFavoritos.clear()
                    // The cast assumes the service returns an ArrayList of Favoritos; any other
                    // type throws ClassCastException on the UI thread.
                    listaFavoritos = status.resultado as ArrayList<Favoritos>
                    notifyDataSetChanged()
                    if (listaFavoritos.size == 0){
                        Toasty.warning(activity, "Nenhum resultado encontrado", Toast.LENGTH_SHORT,true).show()
                    }
                }
            }
        }
    }
}
