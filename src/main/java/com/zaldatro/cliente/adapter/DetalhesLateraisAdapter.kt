/*
 * Shows the side images of a delivery's details in a RecyclerView. Each row loads its picture from
 * the item's url through DownloadImageTask and labels it with the item's address tag. A tap on a
 * row passes that item to the popup of the activity's details fragment, so the Context given must
 * be a HomeActivity.
 */
package com.zaldatro.cliente.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.R
import com.zaldatro.cliente.domain.ImageLateral
import com.zaldatro.cliente.util.DownloadImageTask

import java.util.ArrayList

class DetalhesLateraisAdapter(
        c: Context,
        private val listaImages: ArrayList<ImageLateral>) : RecyclerView.Adapter<DetalhesLateraisAdapter.MyViewHolder>() {
    private val mLayoutInflater = c.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * This cast throws at construction if the context is not a HomeActivity.
     */
    private val activity: HomeActivity = c as HomeActivity

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val view = mLayoutInflater.inflate(R.layout.view_img_servico_lateral, viewGroup, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(myViewHolder: MyViewHolder, position: Int) {
        // Both helpers read the item through the holder's adapterPosition rather than the position
        // argument.
        setImageLateral(myViewHolder)
        setTextoLateral(myViewHolder)
    }

    override fun getItemCount(): Int {
        return listaImages.size
    }

    private fun setImageLateral(myViewHolder: MyViewHolder) {
        val url = listaImages[myViewHolder.adapterPosition].url
        // Each bind starts a new download for the row, with 150 passed to DownloadImageTask
        // alongside the target view.
        DownloadImageTask(myViewHolder.imageLateral, 150).execute(url)
    }

    private fun setTextoLateral(myViewHolder: MyViewHolder) {
        myViewHolder.textLateral.text = listaImages[myViewHolder.adapterPosition].tagEndereco
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        internal var imageLateral: ImageView
        internal var textLateral: TextView

        init {
            itemView.setOnClickListener(this)
            imageLateral = itemView.findViewById(R.id.img_detalhes_lateral)
            textLateral = itemView.findViewById(R.id.txt_detalhes_lateral)
        }

        override fun onClick(v: View) {
            // A tap while the row has no adapter position, for example during a list change, is
            // ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // The !! throws if the activity has no details fragment at the moment of the tap.
            activity.getFrDetalhesEntrega()!!.abrirPopUpDetalhes(listaImages[adapterPosition])
        }
    }
}
