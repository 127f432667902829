/*
 * Shows a paged list of deliveries in a RecyclerView, loading each page from ListarEntregasService
 * on a background thread and appending it to listaEntregas, the list the adapter displays. The
 * offset returned by the API is stored in offset, and offsetAnterior holds the offset last
 * requested so the same page is not requested twice. Scrolling down to the last item loads the
 * next page while hasmore is true. Pulling to refresh clears the list and reloads from offset
 * zero. The adapter must be attached before any load, because carregarEntregasLista returns early
 * when the RecyclerView has no adapter.
 */
package com.zaldatro.cliente.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.clans.fab.FloatingActionButton
import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.R
import com.zaldatro.cliente.adapter.EntregasAdapter
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.service.ListarEntregasService

import es.dmoral.toasty.Toasty

import org.jetbrains.anko.doAsync

class ListaEntregasFragment : Fragment() {

    var offset = 0
    /**
     * Null means the next call to carregarEntregasLista may request even the same offset again.
     */
    var offsetAnterior: Int? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Starts false, so scrolling loads nothing until a successful response reports more pages.
     */
    var hasmore = false
    /**
     * The same instance is handed to the adapter and is only cleared, never reassigned, so
     * appending to it and calling notifyDataSetChanged updates the screen.
     */
    var listaEntregas: ArrayList<Entrega> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lista_entregas, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iniciar()
    }

    private fun iniciar() {
        iniciarLista()
        movimentoDeScrollRecyclerView()
        atualizarList()
    }

    fun iniciarLista(){
        // Clearing offsetAnterior lets the request for offset zero pass the duplicate check even
        // when zero was the last offset requested.
        offset = 0
        offsetAnterior = null
        listaEntregas.clear()
        // Attaches the adapter first, because carregarEntregasLista returns without requesting
        // anything while the RecyclerView has no adapter.
        carregarAdapterRecyclerViewEntregas(listaEntregas)
        carregarEntregasLista()
    }

    /**
     * Metodo que configura o componente srl_entrega, ele é usado para atualizar a tela
     * com as alteracoes cadastradas na api web
     */
    private fun atualizarList() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_entrega).setColorSchemeColors(
                ContextCompat.getColor(activity!!, R.color.ringProgressBar))
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_entrega).setProgressBackgroundColorSchemeColor(ContextCompat.getColor(activity!!, R.color.carregadorTopoFundo))
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_entrega).setOnRefreshListener {

            if (requireView().findViewById<RecyclerView>(R.id.rv_entregas).adapter != null) {
                requireView().findViewById<RecyclerView>(R.id.rv_entregas).adapter!!.notifyDataSetChanged()
                iniciarLista()
            } else {
                requireView().findViewById<RecyclerView>(R.id.rv_entregas).adapter?.notifyDataSetChanged()
            }
            // This is set to false right after the reload starts, not when it finishes; during the
            // request the vb_loader_lista view shows progress instead.
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_entrega).isRefreshing = false
        }
    }

    private fun carregarAdapterRecyclerViewEntregas(listaEntrega: ArrayList<Entrega>) {
        if (requireView().findViewById<RecyclerView>(R.id.rv_entregas).layoutManager == null) {
            // The scroll listener reads the last visible position through this field.
            linearLayoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rv_entregas).layoutManager = linearLayoutManager
        }
        val adapter = EntregasAdapter(activity!!, listaEntrega)
        // Every call passes listaEntregas, so an adapter that is already attached holds that list,
        // and notifying it is enough.
        if (requireView().findViewById<RecyclerView>(R.id.rv_entregas).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.rv_entregas).adapter = adapter
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_entregas).adapter!!.notifyDataSetChanged()
        }

        requireView().findViewById<RecyclerView>(R.id.rv_entregas).setHasFixedSize(true)
    }

    private fun movimentoDeScrollRecyclerView(){
        requireView().findViewById<RecyclerView>(R.id.rv_entregas).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The button hides on any downward movement but shows again only when a single
                // callback moves up by more than 10 pixels.
                if (dy > 0) {// Scroll Down
                    (activity as HomeActivity).findViewById<FloatingActionButton>(R.id.fab_criar_entrega).hide(true)
                    val totalItemCount = listaEntregas.size
                    val lastVisible = linearLayoutManager?.findLastCompletelyVisibleItemPosition()
                    // Positions start at zero, so with 20 items loaded and position 19 fully
                    // visible, 19 + 1 equals 20, and the next page loads if hasmore is true.
                    if (lastVisible != null && totalItemCount == lastVisible + 1 && hasmore) {
                        carregarEntregasLista()
                    }
                }else if (dy < -10) {//Scroll Up
                    (activity as HomeActivity).findViewById<FloatingActionButton>(R.id.fab_criar_entrega).show(true)
                }
            }
        })
    }

    /**
     * Metodo que realiza a chamada a api e realiza o preenchimento da lista.
     */
    fun carregarEntregasLista(){
        if (requireView().findViewById<RecyclerView>(R.id.rv_entregas).adapter == null)
            return
        // Without a connection nothing is requested and offsetAnterior stays as it was, so a later
        // scroll can try again.
        if (!(activity as HomeActivity).verificaConexao()) return
        //Logica para nao enviar a mesma resquisicao para a api quando fazemos o scroll para baixo, enviando varias vezes a mesma requisicao
        if(offsetAnterior == null ||  offsetAnterior != offset){
            offsetAnterior = offset // para evitar multiplas requisicoes a api enquanto acontece o scrool
            requireView().findViewById<LinearLayout>(R.id.vb_loader_lista).visibility = View.VISIBLE
            doAsync {
                // Runs on a background thread and reads the offset field at the moment it runs.
                val lista = ListarEntregasService().listarEntregasApi(context!!,offset) //chamada a api
                requireActivity().runOnUiThread {
                    // Skips the update if the fragment has lost its activity before the response
                    // arrives.
                    if (activity == null) return@runOnUiThread
                    requireView().findViewById<LinearLayout>(R.id.vb_loader_lista).visibility = View.GONE
                    // On failure offset is unchanged and offsetAnterior is cleared, so the next
                    // scroll requests the same offset again.
                    if (!lista.status) {
                        offsetAnterior = null
                        Toasty.warning(activity!!, lista.mensagem, Toast.LENGTH_SHORT, true).show()
                    }else{
                        // Pages are appended, so they build up across scrolls; only iniciarLista
                        // clears them.
                        for (entrega in lista.lista){
                            listaEntregas.add(entrega)
                        }
                        requireView().findViewById<RecyclerView>(R.id.rv_entregas).adapter!!.notifyDataSetChanged()
                        hasmore = lista.hasMore
                        // The offset from the response is used for the next request. For example,
                        // if a request for offset 0 returns offset 20, offsetAnterior (0) differs
                        // from 20, so the next scroll is allowed to request it.
                        offset = lista.offset
                        // The empty message is shown only when the whole list is empty after a
                        // successful response, and hidden otherwise.
                        if(listaEntregas.size == 0){
                            requireView().findViewById<View>(R.id.view_mensagem_entrega).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txt_mensagem_validacao).text = "Voc\u00ea ainda n\u00e3o possui entregas."
                        } else {
                            requireView().findViewById<View>(R.id.view_mensagem_entrega).visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

}
