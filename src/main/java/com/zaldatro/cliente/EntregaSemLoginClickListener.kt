/*
 * Turns the no-login delivery popup into a registration form when clicked. It switches the popup
 * state, offers a link back to login, and fills a two-entry spinner that sets the account type and
 * shows or hides the company fields. It then wires the register button by application id. Two ids
 * require the terms checkbox to be ticked before registering, while any other id registers without
 * a terms check. Every branch reads the same seven fields and calls activity.efetuarCadastro with
 * the popup dialog.
 */
package com.zaldatro.cliente

import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import es.dmoral.toasty.Toasty
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.sdk27.coroutines.onItemSelectedListener

/**
 * Holds the activity and popup view as public fields because PossuoContaClickListener reads them
 * to switch the popup back to login.
 */
internal class EntregaSemLoginClickListener internal constructor(val activity: HomeActivity, val entregaSemloginView: View, private val entregaSemLoginAlert: AlertDialogBuilder) : View.OnClickListener {

    override fun onClick(view: View) {
        // The state changes before the controls below are configured. Each click also re-registers
        // the adapter and listeners, replacing the earlier ones.
        activity.estadoPopUpEntregaSemLogin(entregaSemloginView, activity.ESTADO_POPUP_CADASTRAR)
        entregaSemloginView.findViewById<TextView>(R.id.txt_possuo_conta).visibility = View.VISIBLE
        entregaSemloginView.findViewById<TextView>(R.id.txt_possuo_conta).setOnClickListener(PossuoContaClickListener(this))


        // The lambdas below capture this variable and read its value at click time. If the user
        // picks the corporate entry, "C" is sent; picking the first entry again sends "F" and
        // hides the company block.
        var tipoCadastro = "F"
        val valoresSpinnerCadastro: MutableList<String> = ArrayList()
        valoresSpinnerCadastro.add("Atendimento Padrão - Pessoa física")
        valoresSpinnerCadastro.add("Atendimento Corporativo - Empresas")

        val spinnerAdapterCadastro = ArrayAdapter(activity, R.layout.item_spinner_cadastrar, valoresSpinnerCadastro)
        spinnerAdapterCadastro.setDropDownViewResource(R.layout.item_spinner_selecionado_cadastrar)
        entregaSemloginView.findViewById<Spinner>(R.id.spn_cadastrar_atendimento_tipo).adapter = spinnerAdapterCadastro
        entregaSemloginView.findViewById<Spinner>(R.id.spn_cadastrar_atendimento_tipo).onItemSelectedListener {
            // Only the spinner position is used. Position 0 is individual and 1 is corporate,
            // matching the order the two strings were added.
            onItemSelected { _, _, i, _ ->
                when (i) {
                    0 -> {
                        entregaSemloginView.findViewById<LinearLayout>(R.id.vb_cadastrar_empresa).visibility = View.GONE
                        tipoCadastro = "F"
                    }
                    1 -> {
                        entregaSemloginView.findViewById<LinearLayout>(R.id.vb_cadastrar_empresa).visibility = View.VISIBLE
                        tipoCadastro = "C"
                    }
                    else -> {

                    }
                }
            }
        }
        // Only the application id selects the branch, so each build variant gets its own register
        // behaviour.
        when (BuildConfig.APPLICATION_ID) {
            "com.zaldatro.cliente" -> {
                entregaSemloginView.findViewById<LinearLayout>(R.id.vb_termos_de_uso).visibility = View.VISIBLE
                // Clicking the checkbox opens the terms view. The checked state is read only when
                // the register button is pressed.
                entregaSemloginView.findViewById<CheckBox>(R.id.cb_termos_de_uso).setOnClickListener {
                    activity.abrirTermosUso(entregaSemloginView)
                }

                entregaSemloginView.findViewById<TextView>(R.id.txt_cadastrar).setOnClickListener {
                    // Company name, CNPJ and city are read and sent even for type "F", with
                    // whatever text the hidden fields hold.
                    if (entregaSemloginView.findViewById<CheckBox>(R.id.cb_termos_de_uso).isChecked) {
                        val email = entregaSemloginView.findViewById<EditText>(R.id.edt_cadastrar_email).text.toString()
                        val senha = entregaSemloginView.findViewById<EditText>(R.id.edt_cadastrar_senha).text.toString()
                        val nome = entregaSemloginView.findViewById<EditText>(R.id.edt_cadastrar_nome).text.toString()
                        val telefone = entregaSemloginView.findViewById<EditText>(R.id.edt_phone).text.toString()
                        val nomeEmpresa = entregaSemloginView.findViewById<EditText>(R.id.edt_nome_empresa).text.toString()
                        val cnpjEmpresa = entregaSemloginView.findViewById<EditText>(R.id.edt_cnpj_empresa).text.toString()
                        val cidadeEmpresa = entregaSemloginView.findViewById<EditText>(R.id.edt_cidade_empresa).text.toString()
                        activity.efetuarCadastro(email, senha, nome, telefone, tipoCadastro, nomeEmpresa, cnpjEmpresa, cidadeEmpresa, entregaSemLoginAlert)
                    } else {
                        // The form stays open when the terms are not accepted, so the user can
                        // tick the box and press again.
                        Toasty.warning(activity, "Aceite os termos", Toast.LENGTH_SHORT, true).show()
                    }
                }
            }

            "com.mb.cliente.enviar" -> {
                // Same flow as the branch above: the terms are shown and must be accepted before
                // registering.
                entregaSemloginView.findViewById<LinearLayout>(R.id.vb_termos_de_uso).visibility = View.VISIBLE
                entregaSemloginView.findViewById<CheckBox>(R.id.cb_termos_de_uso).setOnClickListener {
                    activity.abrirTermosUso(entregaSemloginView)
                }

                entregaSemloginView.findViewById<TextView>(R.id.txt_cadastrar).setOnClickListener {
                    if (entregaSemloginView.findViewById<CheckBox>(R.id.cb_termos_de_uso).isChecked) {
                        val email = entregaSemloginView.findViewById<EditText>(R.id.edt_cadastrar_email).text.toString()
                        val senha = entregaSemloginView.findViewById<EditText>(R.id.edt_cadastrar_senha).text.toString()
                        val nome = entregaSemloginView.findViewById<EditText>(R.id.edt_cadastrar_nome).text.toString()
                        val telefone = entregaSemloginView.findViewById<EditText>(R.id.edt_phone).text.toString()
                        val nomeEmpresa = entregaSemloginView.findViewById<EditText>(R.id.edt_nome_empresa).text.toString()
                        val cnpjEmpresa = entregaSemloginView.findViewById<EditText>(R.id.edt_cnpj_empresa).text.toString()
                        val cidadeEmpresa = entregaSemloginView.findViewById<EditText>(R.id.edt_cidade_empresa).text.toString()
                        activity.efetuarCadastro(email, senha, nome, telefone, tipoCadastro, nomeEmpresa, cnpjEmpresa, cidadeEmpresa, entregaSemLoginAlert)
                    } else {
                        Toasty.warning(activity, "Aceite os termos", Toast.LENGTH_SHORT, true).show()
                    }
                }
            }
            else -> {
                // This default branch never shows the terms block and registers on every press.
                entregaSemloginView.findViewById<TextView>(R.id.txt_cadastrar).setOnClickListener {
                    val email = entregaSemloginView.findViewById<EditText>(R.id.edt_cadastrar_email).text.toString()
                    val senha = entregaSemloginView.findViewById<EditText>(R.id.edt_cadastrar_senha).text.toString()
                    val nome = entregaSemloginView.findViewById<EditText>(R.id.edt_cadastrar_nome).text.toString()
                    val telefone = entregaSemloginView.findViewById<EditText>(R.id.edt_phone).text.toString()
                    val nomeEmpresa = entregaSemloginView.findViewById<EditText>(R.id.edt_nome_empresa).text.toString()
                    val cnpjEmpresa = entregaSemloginView.findViewById<EditText>(R.id.edt_cnpj_empresa).text.toString()
                    val cidadeEmpresa = entregaSemloginView.findViewById<EditText>(R.id.edt_cidade_empresa).text.toString()
                    activity.efetuarCadastro(email, senha, nome, telefone, tipoCadastro, nomeEmpresa, cnpjEmpresa,cidadeEmpresa, entregaSemLoginAlert)
                }
            }
        }
    }
}

/**
 * Returns the popup to the login state using the fields exposed by the listener that created it.
 */
internal class PossuoContaClickListener(private val handler: EntregaSemLoginClickListener) : View.OnClickListener {
    override fun onClick(view: View) {
        handler.activity.estadoPopUpEntregaSemLogin(handler.entregaSemloginView, handler.activity.ESTADO_POPUP_LOGAR)
    }
}
