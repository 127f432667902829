/*
 * Drives the screen flow through PASSO_ATUAL. Menu clicks and the continue button call
 * mudarPassoTela to record the step and set the floating button and quote bar, then mudarFragment
 * to swap the fragment shown in R.id.container. The create and result fragments persist across
 * swaps until removeFragmentsCriarEntregaAbreDetalhes replaces them, while each details view gets
 * a new fragment remembered in frDetalhesEntrega. Network and account work runs through Anko's
 * doAsync, with task objects that receive this activity and a progress dialog builder. The logado
 * flag decides between confirming a delivery and showing the log-in popup, and estadoMenu shows
 * the menu entries that match it.
 */
package com.zaldatro.cliente

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.login.widget.LoginButton
import com.github.clans.fab.FloatingActionButton
import com.zaldatro.cliente.Fragment.CriarEntregaFragment
import com.zaldatro.cliente.Fragment.CriarEntregaResultadoFragment
import com.zaldatro.cliente.Fragment.DetalhesEntregaFragment
import com.zaldatro.cliente.Fragment.InformarCodigoTransportadoraFragment
import com.zaldatro.cliente.Fragment.ListaEntregasFragment
import com.zaldatro.cliente.domain.Endereco
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.helper.CriarViewHelper
import com.zaldatro.cliente.helper.HomeActivityHelper
import com.zaldatro.cliente.service.AppSession
import com.zaldatro.cliente.service.JsonWebService
import es.dmoral.toasty.Toasty
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.doAsync

/**
 * The app's only activity: holds the screens as fragments and swaps them by step, and runs the
 * account tasks (presets, log in, sign up, password, Facebook, log out).
 */
class HomeActivity : AppCompatActivity() {

    /**
     * Step values passed to mudarPassoTela. PASSO_ATUAL holds the last one that passed
     * HomeActivityHelper's check, and continuar and atualizarValoresOrcamento read it.
     */
    val PASSO_CRIAR = 0
    val PASSO_RESULTADO = 1
    val PASSO_LISTA = 2
    val PASSO_DETALHES = 3
    val PASSO_CODIGO_TRANSPORTADORA = 6
    var PASSO_ATUAL = PASSO_CRIAR

    /**
     * Panel values for estadoPopUpEntregaSemLogin; each value shows one of the three popup panels.
     */
    val ESTADO_POPUP_LOGAR = 0
    val ESTADO_POPUP_CADASTRAR = 1
    val ESTADO_POPUP_ESQUECI_SENHA = 2

    /**
     * The create and result fragments are kept in fields so their contents survive swaps between
     * screens; removeFragmentsCriarEntregaAbreDetalhes replaces both.
     */
    var frCriarEntrega = CriarEntregaFragment()
    var frResultado = CriarEntregaResultadoFragment()
    var frListaEntregas = ListaEntregasFragment()
    private var frDetalhesEntrega: DetalhesEntregaFragment? = null

    /**
     * Kotlin would also generate getCriarView() for this property, which would clash with the
     * explicit method below; renaming the generated getter avoids a duplicate JVM signature.
     */
    @get:JvmName("criarViewHelper")
    val criarView = CriarViewHelper()
    var progreDialogBuilder: AlertDialogBuilder? = null
    /**
     * Decides in continuar between confirming the delivery and opening the log-in popup, and in
     * estadoMenu which menu entries are shown.
     */
    var logado = false
    var empresa = false

    /**
     * One manager serves the whole activity: the popup's Facebook button registers on it, and
     * onActivityResult feeds it the login result.
     */
    private val callbackManager = CallbackManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        findViewById<TextView>(R.id.txt_efetue_login).setOnClickListener { abrirPopUpEntregaSemLogin() }
        findViewById<TextView>(R.id.txt_minhas_entregas).setOnClickListener {
            mudarPassoTela(PASSO_LISTA)
            mudarFragment(frListaEntregas)
        }
        findViewById<TextView>(R.id.txt_sair).setOnClickListener { deslogar() }
        findViewById<TextView>(R.id.txt_codigo_transportadora).setOnClickListener {
            mudarPassoTela(PASSO_CODIGO_TRANSPORTADORA)
            mudarFragment(InformarCodigoTransportadoraFragment())
        }
        findViewById<FloatingActionButton>(R.id.fab_criar_entrega).setOnClickListener {
            mudarPassoTela(PASSO_CRIAR)
            mudarFragment(frCriarEntrega)
        }
        findViewById<TextView>(R.id.txt_continuar).setOnClickListener { continuar() }

        // The saved session must load before AppSession.transportadora is read below; when there
        // is no saved value, the build's default code is used.
        AppSession.carregarSessaoSalvaEmDisco(this)
        progreDialogBuilder = criarView.criarProgressDialog(this)
        // The builder is assigned on the line above, so the non-null assertion holds; true marks
        // this load as coming from start-up.
        carregarPredefinicoes(AppSession.transportadora ?: BuildConfig.TRANSPORTADORA, progreDialogBuilder!!, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without this forwarding, the Facebook callback registered in the log-in popup would
        // never receive the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun getCriarView(): CriarViewHelper {
        return criarView
    }

    fun getFrDetalhesEntrega(): DetalhesEntregaFragment? {
        return frDetalhesEntrega
    }

    fun mudarPassoTela(passo: Int) {
        // An invalid step returns early and leaves PASSO_ATUAL and the button as they were.
        if (!HomeActivityHelper.validarPassoTela(passo))
            return
        PASSO_ATUAL = passo
        val fab = findViewById<FloatingActionButton>(R.id.fab_criar_entrega)
        // On the create and result steps the floating button is hidden; on any other step the
        // quote bar is hidden as well and the button is shown.
        if (passo == PASSO_CRIAR || passo == PASSO_RESULTADO) {
            fab.hide(false)
        } else {
            findViewById<View>(R.id.vb_orcamento).visibility = View.GONE
            fab.show(false)
        }
    }

    fun mudarFragment(fragment: Fragment) {
        // Replaces whatever fragment is in the container. Allowing state loss lets this run after
        // the activity's state is saved without throwing, but the change can be lost if the
        // activity is restored.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
    }

    /**
     * Shows again the screen of [passo] after a change made in it, [estado] being the step it
     * goes on in: after a cancel, the delivery's details are loaded anew.
     */
    fun estadoFragment(passo: Int, estado: Int) {
        // The step is set first, but when passo is PASSO_DETALHES, abrirDetalhesEntrega sets
        // PASSO_DETALHES again. So estadoFragment(PASSO_DETALHES, PASSO_LISTA) ends on the details
        // screen, with a new fragment for the same delivery.
        mudarPassoTela(estado)
        if (passo == PASSO_DETALHES && frDetalhesEntrega != null)
            abrirDetalhesEntrega(frDetalhesEntrega!!.entrega)
    }

    fun abrirDetalhesEntrega(entrega: Entrega) {
        // Each call makes a new fragment and remembers it in frDetalhesEntrega, so estadoFragment
        // and getFrDetalhesEntrega reach the one on screen.
        val fragment = DetalhesEntregaFragment()
        fragment.idEntregaAtual = entrega.id
        fragment.entrega = entrega
        fragment.dataEntregaAtual = entrega.dataInclusao
        fragment.horaEntregaAtual = entrega.horaInclusao
        frDetalhesEntrega = fragment
        mudarPassoTela(PASSO_DETALHES)
        mudarFragment(fragment)
    }

    /**
     * After a confirm: the create screens start anew and the created delivery's details open.
     */
    fun removeFragmentsCriarEntregaAbreDetalhes() {
        // The delivery is read before frResultado is replaced, because the new result fragment
        // does not hold it.
        val entrega = frResultado.entrega
        frCriarEntrega = CriarEntregaFragment()
        frResultado = CriarEntregaResultadoFragment()
        abrirDetalhesEntrega(entrega)
    }

    fun confirmarEntrega() {
        frResultado.confirmarEntrega()
    }

    /**
     * Shows the quote of the delivery being created; without a value the bar is hidden.
     */
    fun atualizarValoresOrcamento(entrega: Entrega, enderecos: ArrayList<Endereco>) {
        // The addresses are attached to the delivery, and the delivery is handed to the result
        // fragment, so that fragment holds the latest quote.
        entrega.enderecos = enderecos
        frResultado.entrega = entrega
        val barra = findViewById<View>(R.id.vb_orcamento)
        // The bar shows only on the create step with a positive value. String.format uses the
        // default locale, so a valor of 12.5 gives "R$ 12.50", or "R$ 12,50" where the locale uses
        // a comma.
        if (entrega.valor > 0 && PASSO_ATUAL == PASSO_CRIAR) {
            findViewById<TextView>(R.id.txt_valor_orcamento).text = "R$ " + String.format("%.2f", entrega.valor)
            barra.visibility = View.VISIBLE
        } else {
            barra.visibility = View.GONE
        }
    }

    private fun continuar() {
        // From the create step this opens the result screen; from any other step it confirms when
        // logado is true and otherwise opens the log-in popup.
        if (PASSO_ATUAL == PASSO_CRIAR) {
            mudarPassoTela(PASSO_RESULTADO)
            mudarFragment(frResultado)
        } else if (logado) {
            confirmarEntrega()
        } else {
            abrirPopUpEntregaSemLogin()
        }
    }

    fun verificaConexao(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Having no active network counts as not connected; in that case a warning toast is shown
        // before false is returned.
        val conectado = connectivityManager.activeNetworkInfo?.isConnected ?: false
        if (!conectado)
            Toasty.warning(this, "Sem conexão com a internet", Toast.LENGTH_SHORT, true).show()
        return conectado
    }

    fun carregarPredefinicoes(transportadora: String, dialogBuilder: AlertDialogBuilder, veioDoLoginAutomatico: Boolean) {
        // Loading runs off the main thread through Anko's doAsync, in a task given this activity,
        // the code and the dialog builder.
        doAsync(CarregarPredefinicoesTask(this, transportadora, dialogBuilder, veioDoLoginAutomatico))
    }

    fun codigoTransportadoraInformado(codigo: String) {
        // The code is saved to disk so the next onCreate loads presets for it; this reload passes
        // false because it comes from user input, not start-up.
        AppSession.transportadora = codigo
        AppSession.armazenarSessaoEmDisco(this)
        carregarPredefinicoes(codigo, criarView.criarProgressDialog(this), false)
        mudarPassoTela(PASSO_CRIAR)
        mudarFragment(frCriarEntrega)
    }

    fun efetuarLogin(id: String, senha: String, dialogBuilder: AlertDialogBuilder?, relogando: Boolean) {
        // Each call builds a new progress dialog builder for the task and passes relogando through
        // unchanged.
        doAsync(EfetuarLoginTask(this, id, senha, dialogBuilder, relogando, criarView.criarProgressDialog(this)))
    }

    fun efetuarLoginFacebook(token: String, id: String) {
        doAsync(EfetuarLoginFacebookTask(this, token, id, criarView.criarProgressDialog(this)))
    }

    fun efetuarCadastro(email: String, senha: String, nome: String, telefone: String, tipo: String, nomeEmpresa: String,
                        cnpj: String, cidade: String, dialogBuilder: AlertDialogBuilder) {
        doAsync(EfetuarCadastroTask(this, email, senha, nome, telefone, tipo, nomeEmpresa, cnpj, cidade, dialogBuilder,
                criarView.criarProgressDialog(this)))
    }

    fun esqueciMinhaSenha(email: String, dialogBuilder: AlertDialogBuilder) {
        doAsync(EsqueciMinhaSenhaAction(this, email, dialogBuilder, criarView.criarProgressDialog(this)))
    }

    fun salvaTokenDevice(token: String) {
        doAsync(SalvaTokenDeviceAction(token))
    }

    /**
     * The popup shown to log in, sign up or recover the password while logged out.
     */
    private fun abrirPopUpEntregaSemLogin() {
        // The popup opens on the log-in panel; the forgot-password and create-account listeners
        // receive the popup view and dialog.
        val view = criarView.criarView(R.layout.view_entrega_sem_login, this)
        val dialog = criarView.criarAlertDialog(view, true, this)
        estadoPopUpEntregaSemLogin(view, ESTADO_POPUP_LOGAR)
        view.findViewById<TextView>(R.id.txt_logar).setOnClickListener {
            // Both fields are read at click time, not when the popup opens, so the typed text is
            // used; the popup dialog goes to the task, with false as relogando.
            efetuarLogin(view.findViewById<EditText>(R.id.edt_logar_email).text.toString(),
                    view.findViewById<EditText>(R.id.edt_logar_senha).text.toString(), dialog, false)
        }
        view.findViewById<TextView>(R.id.txt_esqueci_minha_senha).setOnClickListener(EntregaSemLoginEsqueciSenhaListener(this, view, dialog))
        view.findViewById<TextView>(R.id.txt_criar_conta).setOnClickListener(EntregaSemLoginClickListener(this, view, dialog))
        val loginFacebook = view.findViewById<LoginButton>(R.id.btn_login_facebook)
        // A build flag hides the Facebook button; otherwise its callback is registered on the
        // shared callbackManager.
        if (BuildConfig.desabilitarLoginFacebook)
            loginFacebook.visibility = View.GONE
        else
            loginFacebook.registerCallback(callbackManager, EntregaSemLoginFacebookCallback(this, dialog))
    }

    fun estadoPopUpEntregaSemLogin(view: View, estado: Int) {
        // For a valid estado exactly one of the three panels is visible; an invalid value returns
        // early and leaves the panels unchanged.
        if (!HomeActivityHelper.validarPassoTelaPopUpEntregaSemLogin(estado))
            return
        view.findViewById<View>(R.id.ic_popup_logar).visibility = if (estado == ESTADO_POPUP_LOGAR) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.ic_popup_cadastrar).visibility = if (estado == ESTADO_POPUP_CADASTRAR) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.ic_popup_esqueci_senha).visibility = if (estado == ESTADO_POPUP_ESQUECI_SENHA) View.VISIBLE else View.GONE
    }

    fun abrirTermosUso(view: View) {
        val termoView = criarView.criarView(R.layout.view_alert, view.context)
        termoView.findViewById<TextView>(R.id.txt_titulo_alert).text = "Termos de uso"
        termoView.findViewById<TextView>(R.id.txt_mensagem_alert).text = getString(R.string.termos_de_uso)
        // Only the confirm button remains in the terms dialog.
        termoView.findViewById<View>(R.id.txt_cancelar_alert).visibility = View.GONE
        val termoDialog = criarView.criarAlertDialog(termoView, true, this)
        termoView.findViewById<TextView>(R.id.txt_confirmar_alert).setOnClickListener(TermoDialogClickListener(termoDialog))
    }

    /**
     * Menu by session: logged in, the deliveries and log out; logged out, the log-in entry.
     */
    fun estadoMenu() {
        findViewById<View>(R.id.txt_minhas_entregas).visibility = if (logado) View.VISIBLE else View.GONE
        findViewById<View>(R.id.txt_sair).visibility = if (logado) View.VISIBLE else View.GONE
        findViewById<View>(R.id.txt_efetue_login).visibility = if (logado) View.GONE else View.VISIBLE
        if (!logado)
            // The displayed e-mail is cleared when logged out; atualizarEmailUsarioLogin sets it
            // again.
            findViewById<TextView>(R.id.txt_usuario_email).text = ""
    }

    private fun deslogar() {
        val deslogarView = criarView.criarView(R.layout.view_alert, this)
        deslogarView.findViewById<TextView>(R.id.txt_titulo_alert).text = "Sair"
        deslogarView.findViewById<TextView>(R.id.txt_mensagem_alert).text = "Deseja sair da sua conta?"
        val deslogarDialog = criarView.criarAlertDialog(deslogarView, true, this)
        // The shared alert layout is reused, so cancel is shown here, while the terms dialog hides
        // it.
        deslogarView.findViewById<View>(R.id.txt_cancelar_alert).visibility = View.VISIBLE
        deslogarView.findViewById<TextView>(R.id.txt_cancelar_alert).setOnClickListener(DeslogarDialogClickListener(deslogarDialog))
        deslogarView.findViewById<TextView>(R.id.txt_confirmar_alert).setOnClickListener {
            // On confirm, this clears the stored session, the credentials and, through
            // clearCookies, the cookies. It then resets logado and empresa, redraws the menu and
            // returns to the create screen before closing the dialog.
            AppSession.limparDadosSessao(this)
            AppSession.usuarioId = null
            AppSession.usuarioSenha = null
            JsonWebService().clearCookies()
            logado = false
            empresa = false
            estadoMenu()
            mudarPassoTela(PASSO_CRIAR)
            mudarFragment(frCriarEntrega)
            deslogarDialog.dismiss()
        }
    }

    fun atualizarEmailUsarioLogin(email: String) {
        findViewById<TextView>(R.id.txt_usuario_email).text = email
    }

    /**
     * Opened from a delivery notification (extras tipoMensagem and IdEntrega): its details.
     */
    fun carregarTelaViaNotificacao() {
        val extras = intent.extras ?: return
        // getLong returns 0 when the extra is missing, so 0 means there is no delivery to open.
        val idEntrega = extras.getLong("IdEntrega")
        if (extras.getString("tipoMensagem") != "ENTREGA" || idEntrega == 0L)
            return
        // The extra is removed so a later call on the same intent reads 0 and returns without
        // reopening the details.
        intent.removeExtra("IdEntrega")
        // The delivery carries only its id; nothing else is set on it here.
        val entrega = Entrega()
        entrega.id = idEntrega
        abrirDetalhesEntrega(entrega)
    }
}
