/*
 * Screen where the user types a carrier code and checks it with a remote service. A click passes
 * the field's text to validarCodigo, which returns early without a connection. Otherwise it shows
 * a progress dialog and runs the blocking service call inside Anko async. The result is handled on
 * the UI thread: success hands the returned code to HomeActivity, and failure shows a warning
 * toast.
 */
package com.zaldatro.cliente.Fragment

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.R
import com.zaldatro.cliente.helper.CriarViewHelper
import com.zaldatro.cliente.service.ValidarCodigoTransportadoraService

import es.dmoral.toasty.Toasty

import org.jetbrains.anko.custom.async

class InformarCodigoTransportadoraFragment : Fragment() {

    val criarView = CriarViewHelper()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_informar_codigo_transportadora, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val editText = requireView()
            .findViewById<EditText>(R.id.edt_informar_codigo)
        // Typed or pasted letters become upper case before they reach validarCodigo.
        editText.filters =
            arrayOf<InputFilter>(InputFilter.AllCaps())
        val btnInformarCodigo = requireView()
            .findViewById<TextView>(
                R.id.txt_informar_codigo
            )
        btnInformarCodigo.setOnClickListener {
            val codigo = requireView().findViewById<EditText>(
                R.id.edt_informar_codigo
            )
            validarCodigo(codigo.text.toString())

        }
    }

    private fun validarCodigo(codigo: String){
        // The cast assumes the host is HomeActivity; with no connection nothing is shown and no
        // request is made.
        val conexao = (activity as HomeActivity).verificaConexao()
        if(!conexao)
            return
        val progress = criarView.criarProgressDialog(activity!!)
        async {
            val status =
                ValidarCodigoTransportadoraService().validarCodigoApi(codigo)
            requireActivity().runOnUiThread {
                when {
                    activity == null -> return@runOnUiThread
                    status.status -> {
                        // On success, resultado is treated as the validated code, and the cast
                        // throws if it is not a String.
                        val novoCodigo = status.resultado as String
                        (activity as HomeActivity).codigoTransportadoraInformado(novoCodigo)
                    }
                    else -> {
                        Toasty.warning(activity!!, status.mensagem, Toast.LENGTH_SHORT, true).show()
                    }
                }
            }
            // runOnUiThread only posts the block from this background thread, so the dialog may
            // close before the result appears.
            if (activity == null) {
                return@async
            }
            progress.dismiss()
        }
    }

}
