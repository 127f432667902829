/*
 * Robolectric tests that drive the delivery-creation screen of HomeActivity through clicks on its
 * views and dialogs, then check fragment state, shown text, toasts and what the services return
 * afterwards. Two shadows replace the platform Geocoder, which answers from a list each test sets,
 * and Filter, whose real code is run. Every test must call abrir first, since all view helpers
 * read the activity it stores. A typical flow fills stops, waits for the quote with orcar, opens
 * the summary with resumo, confirms with continuar and reads the stored delivery back with
 * confirmado.
 */
package com.zaldatro.cliente

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context.MODE_PRIVATE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Filter
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.codetroopers.betterpickers.expirationpicker.ExpirationPicker
import com.example.usuario.motoboyclienteversaofinal.util.SimpleItemTouchHelperCallback
import com.google.android.gms.maps.model.LatLng
import com.rtchagas.pingplacepicker.PingPlacePicker
import com.zaldatro.cliente.Fragment.CriarEntregaFragment
import com.zaldatro.cliente.domain.Cartao
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.service.AppSession
import com.zaldatro.cliente.service.CartoesSalvosService
import com.zaldatro.cliente.service.DetalhesEntregaService
import com.zaldatro.cliente.service.ListarEntregasService
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** The phone's geocoder, answering from [enderecos] (Robolectric's own leaves lookups by name unanswered). */
@Implements(Geocoder::class)
class GeocoderTeste {
    companion object { var enderecos = listOf<Address>() }
    @Implementation fun getFromLocationName(nome: String, max: Int) = enderecos.filter { nome in it.getAddressLine(0) }.take(max)
    /**
     * The four bounding values are ignored; the bounded lookup answers exactly like the unbounded
     * one.
     */
    @Implementation fun getFromLocationName(nome: String, max: Int, a: Double, b: Double, c: Double, d: Double) = getFromLocationName(nome, max)
    /**
     * Coordinates are ignored: a reverse lookup returns the first max entries of the list, which
     * is how the GPS step gets a chosen street.
     */
    @Implementation fun getFromLocation(lat: Double, lng: Double, max: Int) = enderecos.take(max)
}

/** The phone's Filter, filtering on its worker thread (Robolectric's own filters on the calling thread). */
@Implements(Filter::class)
class FiltroTeste {
    /**
     * Robolectric injects the Filter instance this shadow stands over.
     */
    @RealObject private lateinit var filtro: Filter
    @Implementation fun filter(texto: CharSequence?, ouvinte: Filter.FilterListener?) = reflector(Original::class.java, filtro).filter(texto, ouvinte)
    @ForType(Filter::class) interface Original { @Direct fun filter(texto: CharSequence?, ouvinte: Filter.FilterListener?) }
}

/** Creating a delivery on the create screen and its summary, against the server stand-in. */
@Config(shadows = [GeocoderTeste::class, FiltroTeste::class])
class CriarEntregaTelasTest : TelaTeste() {

    /**
     * Assigned only by abrir; every helper that touches views needs it set first.
     */
    private lateinit var activity: HomeActivity
    /**
     * Re-read on every access because a test can replace frCriarEntrega with a new fragment.
     */
    private val frag get() = activity.frCriarEntrega
    private val entrega get() = frag.entrega
    private val rv get() = frag.requireView().findViewById<RecyclerView>(R.id.rv_criar_entrega)
    /**
     * The same preferences file abrir writes credentials to and the city test reads the chosen
     * city from.
     */
    private val sessao get() = ctx.getSharedPreferences("HomeActivity", MODE_PRIVATE)

    /** Each test gives the geocoder its own addresses. */
    @Before
    fun geocoder() {
        GeocoderTeste.enderecos = emptyList()
    }

    /** Starts the app on the create screen, logged in with the saved credentials of [email] if given. */
    private fun abrir(email: String? = null) {
        // commit writes synchronously, so the credentials are stored before the activity is
        // launched on the next line.
        if (email != null) sessao.edit().putString("id", email).putString("senha", "senha123").commit()
        activity = iniciar().get()
        // Without an email the helper stops after launch; only the logged-in path clicks the
        // create button and waits for the fragment's view.
        if (email == null) return
        esperar { activity.logado }
        clicar(tela(R.id.fab_criar_entrega))
        esperar { frag.view != null }
    }

    /**
     * performClick returns false when the view has no click listener, so a dead button fails the
     * test here.
     */
    private fun clicar(v: View) = assertTrue(v.performClick())
    private fun tela(id: Int): View = activity.findViewById(id)
    private fun txt(id: Int, v: View = activity.window.decorView) = v.findViewById<TextView>(id).text.toString()
    private fun Dialog.clicar(id: Int) = clicar(findViewById(id))
    private fun Dialog.escrever(vararg campos: Pair<Int, String>) = campos.forEach { findViewById<TextView>(it.first).setText(it.second) }
    private fun Dialog.txt(id: Int) = txt(id, window!!.decorView)
    private fun Dialog.visivel(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * DatePickerDialog and TimePickerDialog are AlertDialog subclasses, so this also returns the
     * pickers.
     */
    private fun dialogo() = ShadowAlertDialog.getLatestAlertDialog()
    private fun toast(texto: String) = esperar { ShadowToast.getTextOfLatestToast() == texto }
    private fun continuar() = clicar(tela(R.id.txt_continuar))
    private fun resumo() { continuar(); esperar { activity.frResultado.isResumed } }
    /**
     * The value is read only after orcamentoOk turns true, so it is the finished quote, not the
     * one before the change.
     */
    private fun orcar(): Double { esperar { frag.adapter!!.orcamentoOk }; return entrega.valor }
    private fun local(linha: String, lat: Double, lng: Double, rua: String? = null) =
            Address(Locale.ROOT).apply { countryCode = "BR"; setAddressLine(0, linha); thoroughfare = rua; latitude = lat; longitude = lng }
    /**
     * Each entry's toString, in adapter order, as the dialog's list shows it.
     */
    private fun itens(d: Dialog, lista: Int = R.id.lista_servico) = d.findViewById<ListView>(lista).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    /** Taps the item reading [texto] in a dialog's list. */
    private fun escolher(d: Dialog, texto: String, lista: Int = R.id.lista_servico) =
            d.findViewById<ListView>(lista).let { l -> itens(d, lista).indexOf(texto).let { l.performItemClick(l.adapter.getView(it, null, l), it, 0) } }
    private fun pagamento(item: String) { clicar(tela(R.id.txt_forma_pagamento)); escolher(dialogo(), item) }

    /** Confirms a picker; its listener runs from the dialog's handler. */
    private fun confirmar(d: AlertDialog) { d.getButton(BUTTON_POSITIVE).performClick(); esperar { !d.isShowing } }

    /** Types [texto] and picks the first suggestion as a tap on the drop-down does: the text becomes it, the item listener runs. */
    private fun sugestao(act: AutoCompleteTextView, texto: String) {
        act.setText(texto)
        // Advancing the main looper lets the filter request posted by setText run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        esperar { act.adapter.count > 0 }
        // Passing false to setText sets the chosen text without starting a new filtering pass.
        act.setText(act.adapter.getItem(0).toString(), false)
        // Parent and view are null, so this only works with a listener that reads the position
        // alone.
        act.onItemClickListener.onItemClick(null, null, 0, 0)
    }

    /**
     * The lambda is evaluated on each check, so a list inside a dialog is looked up again until
     * its row is laid out.
     */
    private fun linha(i: Int, lista: () -> RecyclerView = { rv }): View {
        esperar { lista().findViewHolderForAdapterPosition(i) != null }
        return lista().findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * Clicks the given field of row i and returns whichever alert dialog opened last.
     */
    private fun abrirLinha(i: Int, campo: Int = R.id.txt_endereco): Dialog { clicar(linha(i).findViewById(campo)); return dialogo() }

    /**
     * Number then complement, each confirmed in turn; the complement defaults to empty, which the
     * row text then omits.
     */
    private fun numeroEComplemento(d: Dialog, numero: String, complemento: String = "") {
        d.escrever(R.id.edt_numero to numero); d.clicar(R.id.txt_confirmar_busca_numero)
        d.escrever(R.id.edt_complemento to complemento); d.clicar(R.id.txt_confirmar_busca_complemento)
    }

    /**
     * The number step is waited for because it appears only after the CEP lookup answers.
     */
    private fun porCep(i: Int, cep: String, numero: String) = abrirLinha(i).run {
        clicar(R.id.txt_busca_cep); escrever(R.id.edt_cep to cep); clicar(R.id.txt_confirmar_busca_cep)
        esperar { visivel(R.id.ic_busca_numero) }
        numeroEComplemento(this, numero)
    }

    /**
     * Fills the two default rows by CEP and returns their quote; several tests use it as the base
     * route.
     */
    private fun paulistaESe(): Double { porCep(0, "01310100", "1000"); porCep(1, "01001000", "1"); return orcar() }

    /** The delivery the details screen opened on, as the server stored it. */
    private fun confirmado(): Entrega {
        // The service is queried by the details screen's id, so assertions check what was stored,
        // not what the screen shows.
        esperar { activity.PASSO_ATUAL == activity.PASSO_DETALHES }
        return DetalhesEntregaService().detalhesEntregaApi(ctx, activity.getFrDetalhesEntrega()!!.entrega.id).resultado as Entrega
    }

    @Test
    fun cidadeEscolhidaFicaNaSessaoEFecharAListaSemEscolherAvisaEReabre() {
        abrir()
        // Removing the fixed-city keys and installing a fresh fragment makes the next create click
        // ask for a city.
        sessao.edit().remove("cidadeFixaNome").remove("cidadeFixaIdentificador").commit()
        activity.frCriarEntrega = CriarEntregaFragment()
        clicar(tela(R.id.fab_criar_entrega))
        fun cidades() = dialogo().findViewById<RecyclerView>(R.id.rv_lista_cidades)
        esperar { dialogo()?.findViewById<View>(R.id.rv_lista_cidades) != null }
        val primeira = dialogo()
        // Cancelling without choosing must bring up the warning and a new list dialog.
        primeira.cancel()
        toast("É necessário selecionar uma cidade para continuar")
        // Identity comparison proves a new dialog was opened rather than the old one kept.
        assertTrue(dialogo() !== primeira && dialogo().isShowing)
        assertEquals(listOf("Campinas", "Santos", "São Paulo"), (0..2).map { txt(R.id.txt_cidade_lista, linha(it, ::cidades)) })
        clicar(linha(0, ::cidades))
        // The choice lands in three places: AppSession, the delivery's lowercase identifier and
        // the "nomeCidade" preference key, which differs from the keys removed above.
        assertEquals(listOf("Campinas", "campinas", "Campinas"), listOf(AppSession.cidadeNome, entrega.cidade.identificador, sessao.getString("nomeCidade", null)))
        assertEquals("em Campinas", txt(R.id.txt_cidade_servico))
        assertFalse(dialogo().isShowing)
    }

    @Test
    fun enderecosPorTextoLocalEGpsComParadaVoltaOrdemERemocao() {
        abrir()
        // The screen starts with two rows, so a return leg is refused until there are more.
        clicar(tela(R.id.fab_incluir_volta)); toast("É necessário ter mais que dois endereços para incluir a volta")
        GeocoderTeste.enderecos = listOf(local("Avenida Paulista, 1000 - Bela Vista, São Paulo - SP", -23.5614, -46.6559))
        abrirLinha(0).run { clicar(R.id.txt_busca_endereco); sugestao(findViewById(R.id.act_endereco), "Paulista"); numeroEComplemento(this, "1000", "sala 5") }
        // Row text is the address line, then ", nº" and the number, then the complement.
        assertEquals("Avenida Paulista, 1000 - Bela Vista, São Paulo - SP, nº1000, sala 5", txt(R.id.txt_endereco, linha(0)))
        // a row with a street but no number blocks a new row and the quote
        frag.listaEndereco[1].rua = "Praça da Sé"
        clicar(tela(R.id.fab_adicionar_endereco)); toast("É necessário preencher todos os campos, antes de criar um novo endereço")
        // Changing the service type tries to quote, which is refused while row 1 has no number.
        clicar(tela(R.id.txt_tipo_servico)); escolher(dialogo(), "Mototaxi")
        toast("Preencha os dados de endereço para calcular o orçamento")
        assertEquals(2 to false, frag.listaEndereco.size to frag.adapter!!.orcamentoOk)
        abrirLinha(1).clicar(R.id.txt_busca_local)
        // Feeds the started place-picker intent back as its result, carrying an address string and
        // a LatLng.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra(PingPlacePicker.EXTRA_ADDRESS, "Praça da Sé, 1 - Sé")
                .putExtra(PingPlacePicker.EXTRA_LAT_LNG, LatLng(-23.5503, -46.634)))
        dialogo().run {
            // The title keeps the text before " - ": "Praça da Sé, 1 - Sé" becomes "Praça da Sé,
            // 1".
            assertEquals("Praça da Sé, 1", txt(R.id.txt_titulo_confirmar_numero_local))
            clicar(R.id.txt_confirmar_numero_local); clicar(R.id.txt_confirmar_busca_complemento)
        }
        // Two-stop quote kept to check that a third stop raises the price.
        val dois = orcar()
        // GPS on a new stop: the position is the fix the phone's location service delivers
        clicar(tela(R.id.fab_adicionar_endereco))
        // The current position is set straight on the adapter instead of coming from a location
        // fix.
        frag.adapter!!.localizacaoAtual = LatLng(-23.5874, -46.6576)
        GeocoderTeste.enderecos = listOf(local("Avenida Pedro Álvares Cabral - Ibirapuera", -23.5874, -46.6576, "Avenida Pedro Álvares Cabral"))
        abrirLinha(2).run {
            clicar(R.id.txt_busca_gps)
            assertEquals("Avenida Pedro Álvares Cabral", txt(R.id.txt_endereco_gps))
            clicar(R.id.txt_confirmar_busca_gps); numeroEComplemento(this, "1")
        }
        assertTrue(orcar() > dois)
        // Coordinates stay in the order the rows were filled: text search, place picker, GPS.
        assertEquals(listOf(LatLng(-23.5614, -46.6559), LatLng(-23.5503, -46.634), LatLng(-23.5874, -46.6576)), frag.listaEndereco.map { it.latLng })
        clicar(tela(R.id.fab_incluir_volta)); orcar()
        // The return leg adds a fourth row carrying the first row's point.
        assertEquals(frag.listaEndereco[0].latLng, frag.listaEndereco[3].latLng)
        // swipe removes a stop, a drag reorders and quotes again
        val gestos = SimpleItemTouchHelperCallback(frag.adapter!!)
        fun vh(i: Int) = rv.getChildViewHolder(linha(i))
        // Swiping row 3 removes the return leg, leaving three stops.
        gestos.onSwiped(vh(3), ItemTouchHelper.END); orcar()
        val ruas = frag.listaEndereco.map { it.rua }
        // Moving row 0 to position 2 and ending the drag with clearView reorders to streets [1, 2,
        // 0] and quotes again.
        gestos.onMove(rv, vh(0), vh(2)); gestos.clearView(rv, vh(2)); orcar()
        assertEquals(listOf(ruas[1], ruas[2], ruas[0]), frag.listaEndereco.map { it.rua })
        // The complement here was empty, so unlike row 0 earlier no ", sala 5"-style part follows
        // the number.
        assertEquals("Praça da Sé, nº1", txt(R.id.txt_endereco, linha(0)))
        // a new stop shows no other row's address or contact
        clicar(tela(R.id.fab_adicionar_endereco))
        // A recycled row holder must not carry over text from the row it showed before.
        assertEquals(listOf("", ""), listOf(R.id.txt_endereco, R.id.txt_dados_responsavel).map { txt(it, linha(3)) })
        // a new street that the geocoder can't place clears the row instead of keeping the old point
        abrirLinha(0).run {
            clicar(R.id.txt_busca_endereco)
            GeocoderTeste.enderecos = listOf(local("Rua Augusta, 500 - Consolação", -23.55, -46.66))
            sugestao(findViewById(R.id.act_endereco), "Augusta")
            // Emptied after the suggestion is chosen, so only the lookup on confirming the number
            // comes back empty.
            GeocoderTeste.enderecos = emptyList()
            numeroEComplemento(this, "500")
        }
        toast("Houve um erro inesperado, tente novamente.")
        // The row is reset to an empty street and the zero point.
        assertEquals("" to LatLng(0.0, 0.0), frag.listaEndereco[0].rua to frag.listaEndereco[0].latLng)
    }

    @Test
    fun orcamentoComTrocoCobrarEmServicoEAgendamento() {
        abrir()
        val zaldatro = paulistaESe()
        // "R$ " plus two decimals formatted in the default locale.
        assertEquals("R$ " + String.format("%.2f", zaldatro), txt(R.id.txt_valor_orcamento))
        // All notes from 20 up are offered, so this quote is below 20, since only notes strictly
        // above the value are listed.
        clicar(tela(R.id.txt_troco)); assertEquals(listOf("20", "30", "40", "50", "100", "120", "150", "Sem troco"), itens(dialogo()))
        escolher(dialogo(), "20")
        assertEquals(20 to "troco para 20", entrega.troco to txt(R.id.txt_troco))
        // One entry per stop, as street and number.
        clicar(tela(R.id.txt_cobrar_em)); assertEquals(listOf("Avenida Paulista, 1000", "Praça da Sé, 1"), itens(dialogo()))
        escolher(dialogo(), "Praça da Sé, 1")
        // cobrarEm stores the chosen stop's index, here 1.
        assertEquals(1 to "cobrar em Praça da Sé, 1", entrega.cobrarEm to txt(R.id.txt_cobrar_em))
        clicar(tela(R.id.txt_tipo_servico)); assertEquals(listOf("Zaldatro", "Mototaxi", "Bicicleta", "Carro"), itens(dialogo()))
        escolher(dialogo(), "Carro")
        val carro = orcar()
        assertEquals("Entrega com carro", txt(R.id.txt_tipo_servico))
        // Car price is 15 plus 2.8 per unit of distancia, within 0.01.
        assertEquals(15.0 + 2.8 * entrega.distancia, carro, 0.01)
        // change below the new value is dropped
        toast("troco inválido, selecione o troco novamente")
        // The car quote is at least 15, and the earlier change of 20 no longer exceeds it, so
        // troco drops back to 0.
        assertEquals(0 to "sem troco", entrega.troco to txt(R.id.txt_troco))
        // scheduled today within the hour: refused, the time picker opens again
        clicar(tela(R.id.txt_necessidade_servico)); escolher(dialogo(), "Agendamento")
        // Both pickers are confirmed at their defaults, today and now, which is under an hour
        // ahead.
        confirmar(dialogo() as DatePickerDialog)
        val hora = dialogo() as TimePickerDialog
        confirmar(hora); toast("agendamento deve ter no mínimo 1h de antecedência")
        // A different time picker is showing and the need stays IMEDIATA; it is dismissed before
        // the next try.
        assertNotSame(hora, dialogo()); assertEquals("IMEDIATA", entrega.necessidade)
        dialogo().dismiss()
        clicar(tela(R.id.txt_necessidade_servico)); escolher(dialogo(), "Agendamento")
        val amanha = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        confirmar((dialogo() as DatePickerDialog).apply { updateDate(amanha.get(Calendar.YEAR), amanha.get(Calendar.MONTH), amanha.get(Calendar.DAY_OF_MONTH)) })
        confirmar((dialogo() as TimePickerDialog).apply { updateTime(10, 0) })
        // Date formatted with %td/%tm/%tY from the same Calendar that set the picker.
        assertEquals(String.format("agendado %1\$td/%1\$tm/%1\$tY as 10:00", amanha), txt(R.id.txt_necessidade_servico))
        // Scheduling adds 5.0 to the car quote.
        assertEquals(carro + 5.0, orcar(), 0.011)
    }

    @Test
    fun cartaoNovoEmTresPassosDepoisSalvoComFavoritoNaProximaEntrega() {
        abrir(novaConta())
        pagamento("Máquina de cartão")
        // Card machine payment hides the change field.
        assertEquals("pagamento via máquina de cartão" to View.GONE, txt(R.id.txt_forma_pagamento) to tela(R.id.txt_troco).visibility)
        pagamento("+ Adicionar Cartão de crédito"); dialogo().clicar(R.id.txt_cancelar_cartao_passo_um)
        assertFalse(dialogo().isShowing)
        pagamento("+ Adicionar Cartão de crédito")
        val c = dialogo()
        c.clicar(R.id.txt_confirmar_cartao_passo_um); toast("Preencha o numero do cartão")
        c.clicar(R.id.cartao_vencimento)
        // The expiry picker is a fragment tagged "expiration_dialog", not an alert dialog, so it
        // is found through the fragment manager.
        esperar { activity.supportFragmentManager.findFragmentByTag("expiration_dialog")?.view != null }
        val validade = activity.supportFragmentManager.findFragmentByTag("expiration_dialog")!!.requireView()
        validade.findViewById<ExpirationPicker>(R.id.expiration_picker).setExpiration(2030, 5)
        clicar(validade.findViewById(R.id.done_button))
        // Year 2030 and month 5 show as a zero-padded "05/2030".
        assertEquals("05/2030", c.txt(R.id.cartao_vencimento))
        c.escrever(R.id.cartao_numero to "4111111111111111", R.id.cartao_codigo to "123", R.id.cartao_nome_impresso to "ANA SOUZA")
        c.clicar(R.id.txt_confirmar_cartao_passo_um)
        c.clicar(R.id.txt_confirmar_cartao_passo_dois); toast("Preencha o nome do titular do cartão")
        c.escrever(R.id.cartao_nome to "Ana Souza", R.id.cartao_cpf to "12345678909", R.id.cartao_ddd_telefone to "11", R.id.cartao_telefone to "33334444",
                R.id.cartao_ddd_celular to "11", R.id.cartao_celular to "988887777")
        c.clicar(R.id.txt_confirmar_cartao_passo_dois)
        // Step three shows only once step two's fields are all filled.
        assertTrue(c.visivel(R.id.ic_cartao_passo_tres))
        c.clicar(R.id.txt_confirmar_cartao_passo_tres); toast("Preencha o endereço do titular do cartão")
        c.escrever(R.id.cartao_endereco_cep to "01310100")
        // The CEP fills city, street and state; the city field is awaited because the lookup
        // answers later.
        esperar { c.txt(R.id.cartao_cidade) == "São Paulo" }
        assertEquals(listOf("Avenida Paulista", "SP"), listOf(c.txt(R.id.cartao_endereco), c.txt(R.id.cartao_uf)))
        c.escrever(R.id.cartao_endereco_numero to "1000", R.id.cartao_bairro to "Bela Vista")
        c.clicar(R.id.txt_confirmar_cartao_passo_tres)
        assertFalse(c.isShowing)
        // The description shows the brand and the last four digits of the number.
        assertEquals("pagamento via cartão VISA ***** 1111", txt(R.id.txt_forma_pagamento))
        paulistaESe(); resumo(); continuar()
        assertEquals("ONLINE_CARTAO_CREDITO", confirmado().formaPagamento)
        assertEquals(listOf("VISA ***** 1111"), (CartoesSalvosService().listarCartoesSalvosApi(ctx).resultado as List<*>).map { it.toString() })
        // the next delivery offers the saved card and the first one's address as a favourite
        clicar(tela(R.id.fab_criar_entrega))
        // Waits until the saved cards are loaded into formaPagamento as Cartao entries.
        esperar { frag.view != null && frag.formaPagamento.any { it is Cartao } }
        pagamento("VISA ***** 1111")
        assertNotNull(entrega.cartao.id)
        abrirLinha(0).run { clicar(R.id.txt_busca_favoritos); sugestao(findViewById(R.id.act_favoritos), "paulista") }
        // The favourite fills street and number only; the first delivery had no complement.
        assertEquals("Avenida Paulista, nº1000", txt(R.id.txt_endereco, linha(0)))
        porCep(1, "04094050", "10"); orcar(); resumo(); continuar()
        assertEquals(listOf("Avenida Paulista", "Avenida Pedro Álvares Cabral"), confirmado().enderecos.map { it.rua })
    }

    @Test
    fun empresaComCentroDeCustoNovoEContratoNaoEnviaEnderecoZerado() {
        abrir(novaConta("C"))
        // Waits for two contracts and one cost centre to load before choosing payment.
        esperar { frag.zaldatroContratoArray.size == 2 && frag.centrocustoArray.size == 1 }
        pagamento("Faturado")
        assertEquals("pagamento faturado", txt(R.id.txt_forma_pagamento))
        clicar(tela(R.id.txt_centro_custo))
        val cc = dialogo()
        cc.clicar(R.id.txt_adicionar_centro_custo); cc.clicar(R.id.txt_confirmar_adicionar_centro_custo); toast("Preencha o nome do centro de custos")
        // Going back from the add form returns to the selection view of the same dialog.
        cc.clicar(R.id.txt_voltar_adicionar_centro_custo); assertTrue(cc.visivel(R.id.ic_selecionar_centro_custo))
        cc.clicar(R.id.txt_adicionar_centro_custo); cc.escrever(R.id.edt_nome_centro_custo to "Marketing"); cc.clicar(R.id.txt_confirmar_adicionar_centro_custo)
        // Saving closes the dialog and the new cost centre joins the list, making two.
        esperar { !cc.isShowing && frag.centrocustoArray.size == 2 }
        clicar(tela(R.id.txt_centro_custo)); escolher(dialogo(), "Marketing", R.id.lista_centro_custo)
        assertEquals("centro de custo 'Marketing'", txt(R.id.txt_centro_custo))
        pagamento("Zaldatro contrato")
        assertEquals(listOf("Carlos Menezes", "Paula Ribeiro"), itens(dialogo()))
        escolher(dialogo(), "Paula Ribeiro")
        assertEquals("pagamento via zaldatro contrato (Paula Ribeiro)", txt(R.id.txt_forma_pagamento))
        paulistaESe(); resumo()
        // A zero point on stop 1 after the summary makes the confirm refuse with a toast;
        // restoring it lets the next confirm pass.
        entrega.enderecos[1].latLng = LatLng(0.0, 0.0)
        continuar(); toast("Houve um erro inesperado com os endereços fornecidos")
        entrega.enderecos[1].latLng = LatLng(-23.5503, -46.634)
        continuar()
        assertEquals(listOf("CONTRATO", "Marketing"), confirmado().let { listOf(it.formaPagamento, it.centroCusto.descricao) })
        // Only one delivery is listed, so the refused confirm stored none.
        assertEquals(1, ListarEntregasService().listarEntregasApi(ctx, 0).lista.size)
    }

    @Test
    fun cupomInvalidoMantemOOrcamentoEValidoDescontaNoNovo() {
        abrir()
        val cheio = paulistaESe()
        clicar(tela(R.id.txt_cupom_desconto))
        val c = dialogo()
        c.clicar(R.id.txt_confirmar_cupom); toast("Informe o código do cupom de desconto")
        c.escrever(R.id.edt_cupom to "NATAL2019"); c.clicar(R.id.txt_confirmar_cupom); toast("Cupom expirado")
        assertEquals(listOf("", cheio, "sem cupom"), listOf(entrega.cupom, entrega.valor, txt(R.id.txt_cupom_desconto)))
        c.escrever(R.id.edt_cupom to "BEMVINDO10"); c.clicar(R.id.txt_confirmar_cupom)
        esperar { entrega.cupom == "BEMVINDO10" }
        assertEquals(cheio * 0.9, orcar(), 0.011)
        assertEquals("Cupom (BEMVINDO10)", txt(R.id.txt_cupom_desconto))
        assertFalse(c.isShowing)
    }

    @Test
    fun resumoSemLoginPedeLoginQueConfirmaEAbreOsDetalhes() {
        // An account exists but abrir gets no email, so the summary starts without a login.
        val email = novaConta()
        abrir()
        abrirLinha(0, R.id.txt_dados_responsavel).run {
            // An empty responsible name is refused before the phone step opens.
            clicar(R.id.txt_confirmar_responsavel); toast("Preencha o nome do responsável no local continuar")
            escrever(R.id.edt_responsavel to "Ana"); clicar(R.id.txt_confirmar_responsavel)
            escrever(R.id.edt_telefone to "11999990000"); clicar(R.id.txt_confirmar_telefone)
        }
        abrirLinha(1, R.id.txt_instrucoes).run { escrever(R.id.edt_descricao to "Portaria"); clicar(R.id.txt_confirmar_descricao) }
        // Row 0 shows name and phone as "name (phone)"; row 1 shows the instructions.
        assertEquals("Ana (11999990000)" to "Portaria", txt(R.id.txt_dados_responsavel, linha(0)) to txt(R.id.txt_instrucoes, linha(1)))
        val valor = paulistaESe(); resumo()
        assertTrue(textos(tela(R.id.container)).containsAll(listOf("São Paulo", "Dinheiro", "Avenida Paulista, 1000", "Ana - 11999990000", "Praça da Sé, 1", "Portaria")))
        continuar()
        // Confirming while logged out opens a login popup; logging in there finishes the confirm.
        dialogo().run {
            assertTrue(visivel(R.id.ic_popup_logar))
            escrever(R.id.edt_logar_email to email, R.id.edt_logar_senha to "senha123"); clicar(R.id.txt_logar)
        }
        val s = confirmado()
        // Only stop 0 has a responsible person and only stop 1 an instruction; the rest are stored
        // as empty strings.
        assertEquals(listOf(Triple("Avenida Paulista", "Ana", ""), Triple("Praça da Sé", "", "Portaria")), s.enderecos.map { Triple(it.rua, it.responsavelNome, it.comentario) })
        // Payment stays the default DINHEIRO and the stored value equals the quote.
        assertEquals("DINHEIRO" to valor, s.formaPagamento to s.valor)
    }
}
