/*
 * UI tests of HomeActivity's order list and order details, run against the servidor test server.
 * Each test creates an account and its orders on the server, then stores the credentials through
 * iniciarLogado, so the started activity logs in by itself. The tests then click views and read
 * texts and visibilities. Only iniciarLogado sets the activity field, and every view helper reads
 * it, so that call must come first. The tests idle the main looper for set durations to fire the
 * 10 s reload and to let animations finish.
 */
package com.zaldatro.cliente

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zaldatro.cliente.Fragment.DetalhesEntregaFragment
import com.zaldatro.cliente.service.CancelarEntregaService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDateTime

class AcompanharEntregaTest : TelaTeste() {

    private lateinit var activity: HomeActivity
    /**
     * A fixed 09:00 time for server events. Detail rows print these as HH:mm, so offsets of +2, +4
     * and +5 minutes show as 09:02, 09:04 and 09:05.
     */
    private val as9 = LocalDateTime.of(2024, 5, 10, 9, 0)
    private val foto = System.getProperty("zaldatro.url") + "/logo/1351.png"

    /** Saves the account's credentials, so the start logs the app in again and opens the list with [pedidos] orders. */
    private fun iniciarLogado(email: String, pedidos: Int) {
        // commit writes synchronously, so the credentials are stored before iniciar starts the
        // activity that reads them.
        ctx.getSharedPreferences("HomeActivity", Context.MODE_PRIVATE).edit().putString("id", email).putString("senha", "senha123").commit()
        activity = iniciar().get()
        // Ready when the adapter holds the expected count and the container shows the list
        // fragment rather than another screen.
        esperar { lista().adapter?.itemCount == pedidos && activity.supportFragmentManager.findFragmentById(R.id.container) == activity.frListaEntregas }
    }

    private fun lista() = activity.findViewById<RecyclerView>(R.id.rv_entregas)
    private fun <T : View> v(id: Int): T = activity.findViewById(id)
    private fun texto(id: Int) = v<TextView>(id).text.toString()
    private fun clicar(id: Int, raiz: View = activity.window.decorView) = raiz.findViewById<View>(id).performClick()
    private fun dialogo() = ShadowAlertDialog.getLatestAlertDialog().window!!.decorView
    private fun barras() = listOf(R.id.pb_progres_geral, R.id.pb_progres_finalizada, R.id.pb_progres_cancelada).map { v<View>(it).visibility }
    /**
     * Reads a row by creating and binding a fresh view holder of type 0 for that position, so rows
     * off screen can be read without scrolling. The unchecked cast lets bindViewHolder accept the
     * generic holder.
     */
    @Suppress("UNCHECKED_CAST")
    private fun linha(posicao: Int, id: Int) = (lista().adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).let { a ->
        a.createViewHolder(lista(), 0).also { a.bindViewHolder(it, posicao) }.itemView.findViewById<TextView>(id).text.toString() }
    private fun status() = (0 until lista().adapter!!.itemCount).map { linha(it, R.id.txt_status) }

    /** Opens the list from the top bar and clicks the order at [posicao] (newest first); waits for its details. */
    private fun abrirDetalhes(posicao: Int): DetalhesEntregaFragment {
        clicar(R.id.txt_minhas_entregas)
        // The click needs a laid-out holder at that position, not just adapter data.
        esperar { lista().findViewHolderForAdapterPosition(posicao) != null }
        lista().findViewHolderForAdapterPosition(posicao)!!.itemView.performClick()
        // Details count as loaded once the fragment has a view and the update label starts with
        // "atualizado".
        esperar { activity.getFrDetalhesEntrega()?.view != null && texto(R.id.txt_status_atualizado).startsWith("atualizado") }
        return activity.getFrDetalhesEntrega()!!
    }

    /** Advances the clock by the polling interval; returns the status text once the load it started (if any) is shown. */
    private fun aposIntervalo(): String {
        // Moves the main looper's clock 10 s ahead and runs the delayed tasks due in that time,
        // which includes the details reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        esperar { texto(R.id.txt_status_atualizado).startsWith("atualizado") }
        return texto(R.id.txt_progresso_entrega)
    }

    @Test
    fun listaPaginaAoRolarRecomecaAoPuxarEAbreDetalhes() {
        val email = novaConta()
        // Eleven orders: ten fill the first page, and the eleventh arrives only after scrolling to
        // the end.
        val ids = (1..11).map { pedido() }
        iniciarLogado(email, 10)
        lista().scrollBy(0, 10_000)
        esperar { lista().adapter!!.itemCount == 11 }
        // Scrolling up and back down must not load anything more; the count stays 11 once the
        // loader is hidden.
        lista().scrollBy(0, -10_000)
        lista().scrollBy(0, 10_000)
        esperar { v<View>(R.id.vb_loader_lista).visibility == View.GONE }
        assertEquals(11, lista().adapter!!.itemCount)
        // Creates a new order, then takes onRefresh from the layout's private listener field and
        // calls it directly, which runs the reload that a pull would start.
        val novo = pedido()
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(v(R.id.srl_entrega)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A refresh restarts from the first page, so the count falls back to 10, with the newest
        // order on top.
        esperar { lista().adapter!!.itemCount == 10 && v<View>(R.id.vb_loader_lista).visibility == View.GONE }
        assertEquals(listOf("#$novo", "#${ids.last()}"), (0..1).map { linha(it, R.id.txt_id_entrega) })
        // a tap while the list changes is ignored
        val tocada = lista().findViewHolderForAdapterPosition(0)!!
        lista().adapter!!.notifyDataSetChanged()
        tocada.itemView.performClick()
        // Position 1 now holds the last of the first eleven orders, just below the new one.
        abrirDetalhes(1)
        assertEquals("Progresso da entrega #${ids.last()}", texto(R.id.txt_progresso_entrega_id))
    }

    @Test
    fun listaVaziaDizQueNaoHaEntregas() {
        iniciarLogado(novaConta(), 0)
        // With zero orders, the message view takes the place of the rows.
        esperar { v<View>(R.id.view_mensagem_entrega).visibility == View.VISIBLE }
        assertEquals("Você ainda não possui entregas.", texto(R.id.txt_mensagem_validacao))
    }

    @Test
    fun detalhesMostramProgressoLocaisFotosAssinaturaEEntregador() {
        val email = novaConta()
        val id = pedido()
        // The order gets a driver and, for point 0, an arrival, a photo, a signature and a
        // conclusion, each at a minute offset from as9.
        servidor.atribuirEntregador(id, "João da Silva", "11977776666", foto, -23.55, -46.64)
        servidor.registrarChegada(id, 0, as9)
        servidor.adicionarFoto(id, 0, foto, as9.plusMinutes(2))
        servidor.registrarAssinatura(id, 0, foto, "Caio", as9.plusMinutes(4))
        servidor.registrarConclusao(id, 0, as9.plusMinutes(5))
        iniciarLogado(email, 1)
        abrirDetalhes(0)
        // Point A is done, so the text names the next point, B.
        assertEquals("Entregador a caminho do local B.", texto(R.id.txt_progresso_entrega))
        // Two seconds let the progress bar animation reach its end value before the test reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(60, v<ProgressBar>(R.id.pb_progres_geral).progress)
        val a = v<ViewGroup>(R.id.vb_recebe_resultado_endereco).getChildAt(0)
        // Espera is conclusion minus arrival: 09:05 − 09:00 gives 05:00.
        assertEquals(listOf("A", "Ver endereço", "Chegada:", "09:00", "Espera:", "05:00", "Conclusão:", "09:05"), textos(a))
        // The photo counts as shown once the view's bitmap is 150 px wide.
        esperar { (v<ImageView>(R.id.img_foto_zaldatro).drawable as? BitmapDrawable)?.bitmap?.width == 150 }
        clicar(R.id.img_foto_zaldatro)
        assertEquals(listOf("João da Silva"), textos(dialogo()))
        clicar(R.id.txt_detalhes_entrega)
        assertTrue(textos(dialogo()).containsAll(listOf("João da Silva", "11977776666", "São Paulo", "Dinheiro", "Avenida Paulista")))
        clicar(R.id.txt_detalhes_endereco, a)
        assertTrue(textos(dialogo()).containsAll(listOf("Endereço (A)", "Assinado às 09:04, por Caio.", "Tirada às 09:02 do dia 10/05/2024.")))
        val laterais = v<RecyclerView>(R.id.rv_detalhes_laterais)
        esperar { laterais.findViewHolderForAdapterPosition(1) != null }
        // The side list holds the signature at position 0 and the photo at position 1, and each
        // opens its own dialog.
        laterais.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(listOf("Assinatura recolhida no local (A)", "Assinatura recolhida às 09:04, por Caio."), textos(dialogo()))
        laterais.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf("Foto capturada no local (A)", "Capturada às 09:02 do dia 10/05/2024."), textos(dialogo()))
    }

    @Test
    fun detalhesRecarregamACada10sEnquantoAbertos() {
        val email = novaConta()
        val id = pedido()
        servidor.atribuirEntregador(id, "João", "11977776666", "", -23.55, -46.64)
        iniciarLogado(email, 1)
        val f = abrirDetalhes(0)
        // With only a driver assigned, the text asks the user to wait for the ride to start.
        assertEquals("Entregador confirmado, aguarde o inicio da corrida.", texto(R.id.txt_progresso_entrega))
        esperar { f.rotaExibida }
        // The driver moves and an arrival at point 0 is recorded after the route is shown; only
        // the next interval brings these changes to the screen.
        servidor.atribuirEntregador(id, "João", "11977776666", "", -23.56, -46.65)
        servidor.registrarChegada(id, 0, as9)
        assertEquals("Zaldatro chegou no local A, está aguardando.", aposIntervalo())
        servidor.registrarConclusao(id, 0, as9)
        servidor.registrarConclusao(id, 1, as9)
        assertEquals("Serviço finalizado pelo entregador.", aposIntervalo())
        // Of the three bars, only the finished one shows.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), barras())
        // Setting the server status to 2 afterwards leaves the finished text unchanged after the
        // next interval.
        servidor.definirStatus(id, 2)
        assertEquals("Serviço finalizado pelo entregador.", aposIntervalo())
    }

    @Test
    fun rotaPedidaTrechoATrecho() {
        val email = novaConta()
        // A third address with its own coordinates becomes the route's end point.
        pedido("endereco3_rua" to "Rua Augusta", "endereco3_numero" to "5", "endereco3_latitude" to "-23.5555", "endereco3_longitude" to "-46.6622")
        iniciarLogado(email, 1)
        val f = abrirDetalhes(0)
        esperar { f.rotaExibida }
        // Rounds to four decimals so points compare without floating-point noise. For example,
        // -23.55031 × 1e4 = -235503.1, which rounds to -235503 and divides back to -23.5503.
        val trecho = f.listPolylines.map { Math.round(it.latitude * 1e4) / 1e4 to Math.round(it.longitude * 1e4) / 1e4 }
        assertEquals(listOf(-23.5503 to -46.634, -23.5555 to -46.6622), listOf(trecho.first(), trecho.last()))
        assertEquals(View.GONE, v<View>(R.id.rl_recarregar_rota).visibility)
    }

    @Test
    fun cancelarPeloCartaoDeixaCancelado() {
        val email = novaConta()
        pedido()
        // The scheduled order is created second, so it is the newest and sits at position 0.
        val agendada = pedido("necessidade_entrega" to "AGENDAMENTO", "datahora_agendamento" to "10/05/2099-09:00")
        iniciarLogado(email, 2)
        abrirDetalhes(1)
        // The first, unscheduled order shows the text block instead of the cancel button; the
        // scheduled one below shows the button.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.vb_texto_cancelar_entrega, R.id.txt_cancelar_entrega).map { v<View>(it).visibility })
        abrirDetalhes(0)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.txt_cancelar_entrega, R.id.vb_texto_cancelar_entrega).map { v<View>(it).visibility })
        clicar(R.id.txt_cancelar_entrega)
        assertTrue(textos(dialogo()).contains("Aguardando"))
        // Cancelling takes two confirmations: the confirm in the order dialog, then the yes/no
        // alert.
        clicar(R.id.txt_confirmar_cancelamento, dialogo())
        assertEquals(listOf("Cancelar", "Você deseja cancelar essa entrega ?", "NÃO", "SIM"), textos(dialogo()))
        clicar(R.id.txt_confirmar_alert, dialogo())
        esperar { texto(R.id.txt_progresso_entrega) == "Pedido cancelado." }
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), barras())
        assertEquals(View.GONE, v<View>(R.id.ic_cancelar_entrega).visibility)
        clicar(R.id.txt_minhas_entregas)
        esperar { lista().adapter!!.itemCount == 2 }
        assertEquals(listOf("Cancelado", "Aguardando"), status())
        assertEquals("#$agendada", linha(0, R.id.txt_id_entrega))
    }

    @Test
    fun canceladoEmQualquerStatus() {
        val email = novaConta()
        for (s in 1..4) {
            val id = pedido()
            // Each order is cancelled through the service first, then its server status is set to
            // 1, 2, 3 or 4, so the cancellation must win over every status.
            assertTrue(CancelarEntregaService().cancelarEntregaApi(ctx, "$id").status)
            servidor.definirStatus(id, s)
        }
        iniciarLogado(email, 4)
        assertEquals(List(4) { "Cancelado" }, status())
        abrirDetalhes(0)
        assertEquals("Pedido cancelado.", texto(R.id.txt_progresso_entrega))
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), barras())
        // Position 0 is the order last set to status 4; because it is cancelled, it offers no
        // rating.
        assertEquals(View.GONE, v<View>(R.id.rl_avalie_servico).visibility)
    }

    @Test
    fun avaliarGosteiNaoGosteiComESemBloqueio() {
        val email = novaConta()
        // Three orders are set to status 4. The list is reversed so that ids[i] is the order at
        // list position i, newest first.
        val ids = (1..3).map { pedido().also { servidor.definirStatus(it, 4) } }.reversed()
        iniciarLogado(email, 3)
        fun avaliar(posicao: Int, cliques: List<Int>, bloquear: Boolean, enviar: Int, campo: Int, texto: String) {
            abrirDetalhes(posicao)
            clicar(R.id.rl_avalie_servico)
            val d = dialogo()
            // Each icon click is followed by 1 s of main-looper time before the next one.
            for (c in cliques) {
                clicar(c, d)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            }
            // The text field's parent must be visible before the field is filled.
            assertEquals(View.VISIBLE, (d.findViewById<View>(campo).parent as View).visibility)
            d.findViewById<CheckBox>(R.id.cb_bloquear_zaldatro).isChecked = bloquear
            ShadowToast.reset()
            // Sending with the field empty is refused with a toast; the rating area hides only
            // after a send with text.
            clicar(enviar, d)
            assertEquals("campo obrigatório", ShadowToast.getTextOfLatestToast())
            d.findViewById<EditText>(campo).setText(texto)
            clicar(enviar, d)
            esperar { v<View>(R.id.rl_avalie_servico).visibility == View.GONE }
        }
        avaliar(0, listOf(R.id.img_like), false, R.id.txt_confirmar_like, R.id.edt_descricao_like, "Ótimo")
        avaliar(1, listOf(R.id.img_dislike), true, R.id.txt_confirmar_dislike, R.id.edt_descricao_dislike, "Atrasou")
        // Two like clicks end on the dislike form, so the dislike field and button are used here.
        avaliar(2, listOf(R.id.img_like, R.id.img_like), false, R.id.txt_confirmar_dislike, R.id.edt_descricao_dislike, "Demorou")
        // Expected record per order: like gives S, dislike with block gives G, double like gives
        // E, each with its text.
        assertEquals(listOf(listOf("S", "Ótimo"), listOf("G", "Atrasou"), listOf("E", "Demorou")), ids.map { servidor.avaliacao(it) })
    }
}
