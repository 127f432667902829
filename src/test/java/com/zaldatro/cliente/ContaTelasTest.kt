/*
 * UI tests of HomeActivity's account flows, run against the servidor test server: carrier code,
 * login, sign-up, password reset, Facebook login, logout and push notifications. Dialogs are
 * reached through ShadowAlertDialog's latest dialog. Results are awaited through server records,
 * toasts and the "HomeActivity" shared preferences that hold the saved session. A second iniciar
 * stands for the next app start, which reads what the first one stored.
 */
package com.zaldatro.cliente

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.login.LoginResult
import com.google.firebase.messaging.RemoteMessage
import com.zaldatro.cliente.Fragment.CriarEntregaFragment
import com.zaldatro.cliente.Fragment.DetalhesEntregaFragment
import com.zaldatro.cliente.Fragment.InformarCodigoTransportadoraFragment
import com.zaldatro.cliente.Fragment.ListaEntregasFragment
import com.zaldatro.cliente.service.AppSession
import com.zaldatro.cliente.service.MyFireBaseInstanceIDService
import com.zaldatro.cliente.service.MyFireBaseMessagingService
import org.jetbrains.anko.AlertDialogBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class ContaTelasTest : TelaTeste() {

    /**
     * A getter, so getSharedPreferences is called again on each read.
     */
    private val sessao get() = ctx.getSharedPreferences("HomeActivity", Context.MODE_PRIVATE)

    private fun clicar(v: View, id: Int) = v.findViewById<View>(id).performClick()
    private fun escrever(d: AlertDialog, vararg campos: Pair<Int, String>) = campos.forEach { d.findViewById<EditText>(it.first).setText(it.second) }

    /** Opens the no-login popup from the top bar. */
    private fun popup(activity: HomeActivity): AlertDialog {
        clicar(activity.window.decorView, R.id.txt_efetue_login)
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun logado(activity: HomeActivity, email: String) {
        // Logged in means the activity flag is set and the server holds token as this account's
        // device id. The top bar then shows the email, hides login and shows logout, and the email
        // is saved as id.
        esperar { activity.logado && servidor.deviceId(email) == token }
        assertEquals(email, activity.findViewById<TextView>(R.id.txt_usuario_email).text.toString())
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.txt_efetue_login, R.id.txt_sair).map { activity.findViewById<View>(it).visibility })
        assertEquals(email, sessao.getString("id", null))
    }

    /**
     * Waits until the latest toast has exactly this text; an earlier toast with other text does
     * not count.
     */
    private fun toast(texto: String) = esperar { ShadowToast.getTextOfLatestToast() == texto }

    @Test
    fun codigoDaTransportadoraRecarregaAsPredefinicoes() {
        val activity = iniciar().get()
        clicar(activity.window.decorView, R.id.txt_codigo_transportadora)
        esperar { activity.supportFragmentManager.findFragmentById(R.id.container) is InformarCodigoTransportadoraFragment }
        val tela = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        tela.findViewById<EditText>(R.id.edt_informar_codigo).setText("xyz")
        // An invalid code only gives a toast, and the same screen then takes the second code.
        clicar(tela, R.id.txt_informar_codigo)
        toast("Código de transportadora inválido")
        // Saves values that differ from the presets, so the wait below sees them replaced by the
        // ones the valid code loads.
        AppSession.cidadeFixaNome = "Campinas"
        AppSession.servicoVan = true
        AppSession.pagamentoFaturado = false
        AppSession.armazenarSessaoEmDisco(activity)
        tela.findViewById<EditText>(R.id.edt_informar_codigo).setText("zaldatro")
        clicar(tela, R.id.txt_informar_codigo)
        esperar { sessao.getString("cidadeFixaNome", null) == "São Paulo" && !sessao.getBoolean("servicoVan", true) &&
                sessao.getBoolean("pagamentoFaturado", false) &&
                activity.supportFragmentManager.findFragmentById(R.id.container) is CriarEntregaFragment }
        // The carrier is stored as the server's value for the code, not as the typed text.
        assertEquals("1351", sessao.getString("transportadora", null))
    }

    @Test
    fun loginPeloPopupESenhaErradaEProximoInicioEntraDeNovo() {
        val activity = iniciar().get()
        val d = popup(activity)
        escrever(d, R.id.edt_logar_email to "empresa@exemplo.com.br", R.id.edt_logar_senha to "errada")
        clicar(d.window!!.decorView, R.id.txt_logar)
        toast("E-mail ou senha incorretos")
        assertFalse(activity.logado)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txt_efetue_login).visibility)
        escrever(d, R.id.edt_logar_senha to "segredo2")
        clicar(d.window!!.decorView, R.id.txt_logar)
        logado(activity, "empresa@exemplo.com.br")
        // A successful login marks a company account and dismisses the popup; the cost-centre
        // field then appears on the create-order screen.
        assertTrue(activity.empresa && !d.isShowing)
        esperar { activity.frCriarEntrega.requireView().findViewById<View>(R.id.txt_centro_custo).visibility == View.VISIBLE }

        // A second start finds the stored credentials, logs in by itself and opens the order list.
        val proximo = iniciar().get()
        esperar { proximo.logado }
        assertTrue(proximo.supportFragmentManager.findFragmentById(R.id.container) is ListaEntregasFragment)
    }

    @Test
    fun cadastroDeEmpresaEntraERecusaEmailRepetido() {
        val activity = iniciar().get()
        val d = popup(activity)
        clicar(d.window!!.decorView, R.id.txt_criar_conta)
        // Sign-up opens inside the same popup, with the terms block hidden.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.ic_popup_cadastrar).visibility)
        assertEquals(View.GONE, d.findViewById<View>(R.id.vb_termos_de_uso).visibility)
        // Selection 1 of the service-type spinner shows the company fields.
        d.findViewById<Spinner>(R.id.spn_cadastrar_atendimento_tipo).setSelection(1)
        esperar { d.findViewById<View>(R.id.vb_cadastrar_empresa).visibility == View.VISIBLE }
        escrever(d, R.id.edt_cadastrar_nome to "Carla", R.id.edt_cadastrar_email to "cliente@exemplo.com.br",
                R.id.edt_cadastrar_senha to "senha123", R.id.edt_phone to "11912345678", R.id.edt_nome_empresa to "Carla ME",
                R.id.edt_cnpj_empresa to "11222333000181", R.id.edt_cidade_empresa to "São Paulo")
        clicar(d.window!!.decorView, R.id.txt_cadastrar)
        // An email the server already knows is refused with a toast, and no login follows.
        toast("Este e-mail já está cadastrado")
        assertFalse(activity.logado)
        escrever(d, R.id.edt_cadastrar_email to "carla@teste.com.br")
        clicar(d.window!!.decorView, R.id.txt_cadastrar)
        logado(activity, "carla@teste.com.br")
        assertTrue(activity.empresa)
    }

    @Test
    fun esqueciMinhaSenhaEnviaEmailERecusaCampoVazio() {
        val email = novaConta()
        val d = popup(iniciar().get())
        clicar(d.window!!.decorView, R.id.txt_esqueci_minha_senha)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.ic_popup_esqueci_senha).visibility)
        clicar(d.window!!.decorView, R.id.txt_esqueci_senha)
        // The empty-field check runs before any request, so the toast is there at once without
        // waiting.
        assertEquals("Preencha o campo e-mail para continuar", ShadowToast.getTextOfLatestToast())
        escrever(d, R.id.edt_esqueci_senha to email)
        clicar(d.window!!.decorView, R.id.txt_esqueci_senha)
        toast("Um e-mail foi enviado para sua conta ($email)")
        // The server recorded a mail to that account that begins with the new-password text, and
        // the popup is closed.
        assertTrue(servidor.ultimoEmail(email).startsWith("Sua nova senha é ") && !d.isShowing)
    }

    @Test
    fun facebookEntraComAsCredenciaisDevolvidas() {
        val activity = iniciar().get()
        val d = popup(activity)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.btn_login_facebook).visibility)
        // A token for the app id from resources; the remaining constructor fields are null.
        val acesso = AccessToken("token-facebook", ctx.getString(R.string.facebook_app_id), "100200300", null, null, null, null, null, null, null)
        val aberto = AlertDialogBuilder(activity).show()
        // The callback is called directly with a result built from that token, and the separate
        // dialog passed to it must end up dismissed.
        EntregaSemLoginFacebookCallback(activity, aberto).onSuccess(LoginResult(acesso, null, setOf(), setOf()))
        // The account logged in is the one the server links to that token.
        logado(activity, "cliente@exemplo.com.br")
        assertFalse(aberto.dialog!!.isShowing)
    }

    @Test
    fun sairApagaASessao() {
        val activity = iniciar().get()
        val d = popup(activity)
        escrever(d, R.id.edt_logar_email to "cliente@exemplo.com.br", R.id.edt_logar_senha to "segredo1")
        clicar(d.window!!.decorView, R.id.txt_logar)
        esperar { activity.logado }
        clicar(activity.window.decorView, R.id.txt_sair)
        val sair = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("Sair", "Deseja sair da sua conta?", "Cancelar", "OK"), textos(sair.window!!.decorView))
        clicar(sair.window!!.decorView, R.id.txt_cancelar_alert)
        // Cancel closes the alert and keeps the session.
        assertTrue(!sair.isShowing && activity.logado)
        clicar(activity.window.decorView, R.id.txt_sair)
        clicar(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView, R.id.txt_confirmar_alert)
        assertFalse(activity.logado)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txt_efetue_login).visibility)

        val proximo = iniciar().get()
        // After logout, a new start has no session, neither in the activity nor in AppSession.
        assertTrue(!proximo.logado && AppSession.usuarioId == null)
        assertEquals(View.VISIBLE, proximo.findViewById<View>(R.id.txt_efetue_login).visibility)
    }

    @Test
    fun notificacaoDeEntregaAbreSeusDetalhesENovoTokenVaiAoServidor() {
        val email = novaConta()
        val id = pedido()
        val servico = Robolectric.buildService(MyFireBaseMessagingService::class.java).create().get()
        val notificacoes = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        // An AVISO message produces a notification whose intent carries its type and no order id.
        servico.onMessageReceived(RemoteMessage.Builder("app@gcm").addData("TITULO", "Aviso").addData("MENSAGEM", "Promoção")
                .addData("TIPO", "AVISO").build())
        val aviso = shadowOf(notificacoes.allNotifications.last().contentIntent).savedIntent
        assertEquals("AVISO" to false, aviso.getStringExtra("tipoMensagem") to aviso.hasExtra("IdEntrega"))
        // An ENTREGA message carries the order id; its notification shows the title and message
        // and opens HomeActivity.
        servico.onMessageReceived(RemoteMessage.Builder("app@gcm").addData("TITULO", "Entrega").addData("MENSAGEM", "Coletada")
                .addData("TIPO", "ENTREGA").addData("ID_ENTREGA", id.toString()).build())
        val n = notificacoes.allNotifications.last()
        assertEquals("Entrega" to "Coletada", shadowOf(n).contentTitle to shadowOf(n).contentText)
        val intent = shadowOf(n.contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)

        sessao.edit().putString("id", email).putString("senha", "senha123").commit()
        // Launched with that notification's intent after the credentials are stored, HomeActivity
        // must open the details of that order.
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        esperar { (activity.supportFragmentManager.findFragmentById(R.id.container) as? DetalhesEntregaFragment)?.idEntregaAtual == id }

        // A new push token must reach the server for the logged-in account.
        Robolectric.buildService(MyFireBaseInstanceIDService::class.java).create().get().onNewToken("token-novo")
        esperar { servidor.deviceId(email) == "token-novo" }
    }
}
