/*
 * Lists the customer's deliveries in a RecyclerView, one row per Entrega. Each row shows the id,
 * the value, the inclusion date and time, and the status description. Rows are bound straight from
 * the list at the given position. Tapping a row opens that delivery's details on the HomeActivity,
 * but only when the activity reports a connection.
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
import com.zaldatro.cliente.domain.Entrega

import java.util.ArrayList

class EntregasAdapter(
        c: Context,
        private val listaEntregas: ArrayList<Entrega>) : RecyclerView.Adapter<EntregasAdapter.MyViewHolder>() {
    private val activity: HomeActivity
    private val mLayoutInflater = c.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    init {
        // The cast throws at construction if the context is not a HomeActivity, which the click
        // handler needs.
        this.activity = c as HomeActivity
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {

        val view = mLayoutInflater.inflate(R.layout.view_endereco_lista, viewGroup, false)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(myViewHolder: MyViewHolder, position: Int) {
        // Labels are plain string concatenation: an id of 42 shows as "#42", and a value whose
        // text form is 15.5 shows as "R$15.5", with no currency formatting.
        myViewHolder.txtIdEntrega.text = "#" + listaEntregas[position].id
        myViewHolder.txtValorServico.text = "R$" +  listaEntregas[position].valor
        myViewHolder.txtData.text = listaEntregas[position].dataInclusao +" - "+ listaEntregas[position].horaInclusao
        // The status text comes from Entrega itself, called with true.
        myViewHolder.txtStatus.text = listaEntregas[position].retornarDescricao(true)
    }

    override fun getItemCount(): Int {
        return listaEntregas.size
    }

    inner class MyViewHolder  internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var txtIdEntrega: TextView
        internal var txtValorServico: TextView
        internal var txtData: TextView
        internal var txtStatus: TextView

        init {
            txtIdEntrega = itemView.findViewById(R.id.txt_id_entrega)
            txtValorServico = itemView.findViewById(R.id.txt_valor_servico)
            txtData = itemView.findViewById(R.id.txt_data)
            txtStatus = itemView.findViewById(R.id.txt_status)

            // The listener is set once per holder, so a recycled row keeps it and looks its item
            // up again at tap time.
            itemView.setOnClickListener(this)
        }

        /**
         * adapterPosition is read at click time; a click during a list change gives NO_POSITION
         * and is ignored.
         */
        override fun onClick(v: View) {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            val entrega = listaEntregas[adapterPosition]
            // With no connection the tap opens nothing; any feedback comes from verificaConexao.
            if (activity.verificaConexao()) activity.abrirDetalhesEntrega(entrega)
        }
    }
}
