/*
 * Lists an array of cities in a RecyclerView, one text row per city. A tapped row hands its city
 * to activity.frCriarEntrega through itemSelecionadoNaListaDeCidade.
 */
package com.zaldatro.cliente.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.R
import com.zaldatro.cliente.domain.Cidade

class ListaCidadesAdapter(c: Context, private val cidade: Array<Cidade> ) : RecyclerView.Adapter<ListaCidadesAdapter.MyViewHolder>() {
    private val mLayoutInflater: LayoutInflater = c.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * The cast throws ClassCastException unless the context is a HomeActivity.
     */
    private val activity: HomeActivity = c as HomeActivity

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var txtCidade: TextView = itemView.findViewById(R.id.txt_cidade_lista)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is read when the tap happens, so the city passed is the one at the
            // row's current position in the array.
            activity.frCriarEntrega.itemSelecionadoNaListaDeCidade(cidade[adapterPosition])
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val view = mLayoutInflater.inflate(R.layout.view_text_lista, viewGroup, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(myViewHolder: MyViewHolder, position: Int) {
        // Only the city's nome is shown in each row.
        myViewHolder.txtCidade.text = cidade[position].nome
    }

    override fun getItemCount(): Int {
        return cidade.size
    }

}
