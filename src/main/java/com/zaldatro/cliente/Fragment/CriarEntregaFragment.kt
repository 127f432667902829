/*
 * Runs the screen where a user builds a delivery request: a RecyclerView of addresses backed by
 * CriarEntregaAdapter, and a row of text views that each open a dialog for service type, timing,
 * city, payment, collection address, change, cost centre or coupon. Each dialog writes its choice
 * into the shared `entrega` object and refreshes its own label, and many then ask the adapter to
 * recompute the quote and push the values to HomeActivity. Defaults are read from AppSession,
 * which is reloaded from disk before it is read, and server-backed lists are loaded by doAsync
 * tasks that get this fragment. The fragment expects to sit in a HomeActivity with its view
 * created, because most methods cast `activity` and dereference `view`. A GoogleApiClient for
 * location is built once and then connected and disconnected with the fragment lifecycle.
 */
package com.zaldatro.cliente.Fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.codetroopers.betterpickers.expirationpicker.ExpirationPickerBuilder
import com.codetroopers.betterpickers.expirationpicker.ExpirationPickerDialogFragment
import com.example.usuario.motoboyclienteversaofinal.util.ItemTouchHelperAdapter
import com.example.usuario.motoboyclienteversaofinal.util.SimpleItemTouchHelperCallback
import com.github.clans.fab.FloatingActionButton
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.R
import com.zaldatro.cliente.adapter.CriarEntregaAdapter
import com.zaldatro.cliente.adapter.ListaCidadesAdapter
import com.zaldatro.cliente.domain.Cartao
import com.zaldatro.cliente.domain.CentroCusto
import com.zaldatro.cliente.domain.Cidade
import com.zaldatro.cliente.domain.Endereco
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.Zaldatro
import com.zaldatro.cliente.helper.CriarEntregaHelper
import com.zaldatro.cliente.helper.CriarEntregaResultadoHelper
import com.zaldatro.cliente.helper.CriarViewHelper
import com.zaldatro.cliente.service.AppSession
import com.rtchagas.pingplacepicker.PingPlacePicker

import es.dmoral.toasty.Toasty

import java.util.ArrayList
import java.util.Calendar

import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.customView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk27.coroutines.onItemClick
import org.jetbrains.anko.sdk27.coroutines.textChangedListener
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Implements the GoogleApiClient callbacks, so the client built in abrirConexaoPlaceApi reports
 * back here, and the fragment hands it to the adapter's autocomplete.
 */
class CriarEntregaFragment : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * iniciar assigns a fresh Entrega before carregarAdapters passes this reference to the
     * adapter. If this field is replaced after that, the adapter keeps the instance it was given.
     */
    public var entrega = Entrega()
    /**
     * Rows of the address list, handed to CriarEntregaAdapter. carregarAdapters clears it and
     * carregarDadosPadroes then adds two empty entries, so the screen starts with two rows.
     */
    public val listaEndereco = ArrayList<Endereco>()
    /**
     * Labels for the "cobrar em" dialog. The picked index is stored as entrega.cobrarEm.
     * carregaDadosArraySemOrcamento fills it with two placeholders, and enderecoPagamentoLista
     * replaces them with the first two addresses.
     */
    public val enderecosArray = ArrayList<String>()
    /**
     * Backs the payment dialog. configurarFormaPagamento rebuilds it, and a card is appended once
     * all three steps of abrirDialogAdicionarCartao pass validation.
     */
    public val formaPagamento = ArrayList<Any>()
    /**
     * The cost-centre click handler treats an item equal to "sem centro de custo" as clearing the
     * choice and casts every other item to CentroCusto. Any other type stored here makes that
     * click throw ClassCastException.
     */
    public var centrocustoArray = ArrayList<Any>()
    public var zaldatroContratoArray = ArrayList<Zaldatro>()
    /**
     * Holds the String "Sem troco" plus Int amounts. AbrirDialogtroco casts every item other than
     * "Sem troco" to Int, so other types must not be added.
     */
    var trocoArray = ArrayList<Any>()
    /**
     * Cities offered in the city popup. On the fixed-city path of carregarListaCidades it holds
     * exactly that one city.
     */
    public var cidades = emptyArray<Cidade>()
    /**
     * Kept so itemSelecionadoNaListaDeCidade can close the popup. It stays null until
     * montarPopupCidade shows the popup.
     */
    var alertDialogCidades: DialogInterface? = null
    val criarView = CriarViewHelper()
    /**
     * carregarListaCidades and montarPopupCidade call each other. Once this flag is true the first
     * one goes straight to the popup and the second stops redirecting, which ends the cycle.
     */
    public var carregouCidades = false
    var googleApiClient: GoogleApiClient? = null
    var layoutManager: RecyclerView.LayoutManager? = null
    var adapter: CriarEntregaAdapter? = null
    /**
     * The address row that started the place picker. buscaPorLocal sets it before launching, and
     * onActivityResult reads it to know which row to fill.
     */
    var holderView: CriarEntregaAdapter.MyViewHolder? = null


    /**
     * Step indices for the three-panel add-card dialog. estadoAdicionarCartao shows only the panel
     * that matches, for example CARTAO_PASSO_DOIS (1) shows only ic_cartao_passo_dois.
     */
    val CARTAO_PASSO_UM = 0
    val CARTAO_PASSO_DOIS = 1
    val CARTAO_PASSO_TRES = 2

    /**
     * Set only when the adapter implements ItemTouchHelperAdapter. Otherwise it stays null and the
     * rows cannot be dragged or swiped.
     */
    public var touchHelper: ItemTouchHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the Fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_criar_entrega, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // savedInstanceState is not passed up, and iniciar rebuilds the whole form from defaults
        // each time the view is created.
        super.onViewCreated(view, null)
        iniciar()
    }

    private fun iniciar() {
        // The order matters. carregarAdapters must come before carregarDadosPadroes, because
        // adicionarEnderecoFixo notifies the RecyclerView's adapter and verificarCidadePadrao
        // reaches adapter.autoCompleteAdapter. atualizaLocalizacaoCasoGpsAtivo also does nothing
        // while `adapter` is null.
        entrega = Entrega()

        carregarAdapters()
        carregarDadosPadroes()
        abrirConexaoPlaceApi()
        atualizaLocalizacaoCasoGpsAtivo()

        // A new row is added only when every field of the existing rows is filled. See
        // adicionarViewRecyclerView.
        view!!.findViewById<FloatingActionButton>(R.id.fab_adicionar_endereco).setOnClickListener {
            adicionarViewRecyclerView()
        }

        view!!.findViewById<FloatingActionButton>(R.id.fab_incluir_volta).setOnClickListener {
            adapter?.incluirVolta()
        }


        // Each tag text view below opens its own dialog. The dialog's choice goes into `entrega`,
        // and the same view is then relabelled.
        view!!.findViewById<TextView>(R.id.txt_tipo_servico).setOnClickListener {
            abrirPopupTipoServico()
        }

        view!!.findViewById<TextView>(R.id.txt_necessidade_servico).setOnClickListener {
            abrirDialogNecessidadeEntrega()
        }

        view!!.findViewById<TextView>(R.id.txt_cidade_servico).setOnClickListener {
            carregarListaCidades()
        }

        view!!.findViewById<TextView>(R.id.txt_forma_pagamento).setOnClickListener {
            abrirDialogFormaPagamento()
        }

        view!!.findViewById<TextView>(R.id.txt_cobrar_em).setOnClickListener {
            abrirDialogEnderecoPagamento()
        }

        view!!.findViewById<TextView>(R.id.txt_centro_custo).setOnClickListener {
            centroDeCustoCarregar()
        }

        view!!.findViewById<TextView>(R.id.txt_troco).setOnClickListener {
            AbrirDialogtroco()
        }

        view!!.findViewById<TextView>(R.id.txt_cupom_desconto).setOnClickListener {
            abrirDialogcupomDesconto()
        }

    }

    /**
     * Asks the adapter to refresh from GPS only when the GPS provider is switched on. If it is
     * off, or the adapter is not built yet, nothing happens.
     */
    fun atualizaLocalizacaoCasoGpsAtivo() {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            adapter?.atualizaLocalizacaoGps()
        }
    }

    fun carregarDadosPadroes() {
        // Called twice, so the list starts with two empty addresses. enderecoPagamentoLista later
        // reads indexes 0 and 1.
        adicionarEnderecoFixo()
        adicionarEnderecoFixo()
        verificarCidadePadrao()
        verificarTipoPadrao()
        entrega.carregaDadosPadraoesEntrega()
        carregaDadosArraySemOrcamento()
        configurarFormaPagamento()
        carregarCentroDeCusto()
        // Runs after the type and payment defaults are set, so the labels show the values just
        // chosen.
        carregaDadosTextViewTag()
        carregarDadosZaldatroContrato()
    }

    /**
     * Reapplies the same defaults as carregarDadosPadroes but keeps the existing rows, the adapter
     * and the placeholder arrays. It also re-syncs the visibility of the change and "cobrar em"
     * views with the payment method.
     */
    fun renovarCriarEntrega() {
        verificarCidadePadrao()
        verificarTipoPadrao()
        entrega.carregaDadosPadraoesEntrega()
        configurarFormaPagamento()
        carregarCentroDeCusto()
        carregaDadosTextViewTag()
        carregarDadosZaldatroContrato()
        verificarEstadoTrocoCobrarEmView()
    }

    internal fun verificarEstadoTrocoCobrarEmView() {
        // Only "DINHEIRO" shows the collection-address and change views. Every other value, null
        // included, hides both.
        if (entrega.formaPagamento == "DINHEIRO") {
            view!!.findViewById<TextView>(R.id.txt_cobrar_em).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.txt_troco).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.txt_cobrar_em).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.txt_troco).visibility = View.GONE
        }
    }

    /**
     * Picks the first enabled service in a fixed order: Zaldatro, Mototaxi, Concierge, Bicicleta,
     * Carro, Van, Caminhão. If none is enabled, entrega.tipo keeps whatever
     * carregaDadosPadraoesEntrega or an earlier call left there.
     */
    private fun verificarTipoPadrao() {
        // Reloads the persisted session first, so the service flags checked below match what was
        // last stored on disk.
        AppSession.carregarSessaoSalvaEmDisco(activity)

        if (AppSession.servicoZaldatro) {
            entrega.tipo = "ZALDATRO"
            return
        }

        if (AppSession.servicoMototaxi) {
            entrega.tipo = "MOTOTAXI"
            return
        }

        if (AppSession.servicoConcierge) {
            entrega.tipo = "CONCIERGE"
            return
        }

        if (AppSession.servicoBicicleta) {
            entrega.tipo = "ENTREGA_BICICLETA"
            return
        }

        if (AppSession.servicoCarro) {
            entrega.tipo = "ENTREGA_CARRO"
            return
        }

        if (AppSession.servicoVan) {
            entrega.tipo = "ENTREGA_VAN"
            return
        }

        if (AppSession.servicoCaminhao) {
            entrega.tipo = "ENTREGA_CAMINHAO"
            return
        }

    }

    private fun carregaDadosArraySemOrcamento() {
        // Resets both lists to placeholders. trocoArray becomes "Sem troco", 20, 50, 100 until
        // calcularTroco replaces it with values from entrega.
        enderecosArray.clear()
        trocoArray.clear()

        enderecosArray.add("Local A")
        enderecosArray.add("Local B")

        trocoArray.add("Sem troco")
        trocoArray.add(20)
        trocoArray.add(50)
        trocoArray.add(100)
    }

    private fun carregaDadosTextViewTag() {
        // Copies the current descriptions from entrega into the three tag views.
        view!!.findViewById<TextView>(R.id.txt_tipo_servico).text = entrega.retornarDescricaoTipoServico()
        view!!.findViewById<TextView>(R.id.txt_necessidade_servico).text = entrega.retornarDescricaoNecessidadeServico()
        view!!.findViewById<TextView>(R.id.txt_forma_pagamento).text = entrega.retornarDescricaoFormaPagamento(false)
    }

    /**
     * Chooses the city in priority order: the fixed city in AppSession, then the last city the
     * user picked (saved by itemSelecionadoNaListaDeCidade), and otherwise it opens the city list.
     * If cidadeNome is set but cidadeIdentificador is null, no city is set and no list is opened.
     */
    public fun verificarCidadePadrao() {
        AppSession.carregarSessaoSalvaEmDisco(activity)

        if (AppSession.cidadeFixaIdentificador != null) {
            val cidade = Cidade()
            cidade.identificador = AppSession.cidadeFixaIdentificador
            cidade.nome = AppSession.cidadeFixaNome

            entrega.setCidadeEntrega(cidade)

            // Shows the label as "em <city>" and tells the address autocomplete which city the
            // delivery is in.
            view!!.findViewById<TextView>(R.id.txt_cidade_servico).text = "em ${entrega.retornarCidade(false)}"
            adapter?.autoCompleteAdapter?.setCidade(entrega.retornarCidade(true))
        } else if (AppSession.cidadeNome != null) {
            if (AppSession.cidadeIdentificador != null) {
                val cidade = Cidade()
                cidade.nome = AppSession.cidadeNome
                cidade.identificador = AppSession.cidadeIdentificador

                entrega.setCidadeEntrega(cidade)

                view!!.findViewById<TextView>(R.id.txt_cidade_servico).text = "em ${entrega.retornarCidade(false)}"
                adapter?.autoCompleteAdapter?.setCidade(entrega.retornarCidade(true))
            }
        } else {
            carregarListaCidades()
        }
    }

    /**
     * Adds an empty address and notifies whichever adapter the RecyclerView holds. During iniciar
     * that is the adapter set in carregarAdapters.
     */
    private fun adicionarEnderecoFixo() {
        val endereco = Endereco()
        listaEndereco.add(endereco)

        view!!.findViewById<RecyclerView>(R.id.rv_criar_entrega).adapter?.notifyDataSetChanged()
    }

    private fun adicionarViewRecyclerView() {
        // Uses `!!`, so this handler assumes carregarAdapters has already run.
        if (adapter!!.verificarCamposEnderecoPreenchidos()) {
            val endereco = Endereco()
            listaEndereco.add(endereco)
            view!!.findViewById<RecyclerView>(R.id.rv_criar_entrega).adapter?.notifyDataSetChanged()
            // Adding a row changes the route, so the quote shown so far is invalidated.
            renovaValoresOrcamento()
        } else {
            Toasty.warning(activity!!, "É necessário preencher todos os campos, antes de criar um novo endereço", Toast.LENGTH_SHORT, true).show()
        }
    }

    fun renovaValoresOrcamento() {
        // Marks the quote as stale and lets the adapter refresh its address movements. Then the
        // computed values are cleared before HomeActivity is asked to redisplay, so it receives
        // the cleared figures and not the old ones.
        adapter?.orcamentoOk = false
        adapter?.atualizaMovimentoEnderecos()
        entrega.limparValoresOrcamentoCalculado()
        (activity as HomeActivity).atualizarValoresOrcamento(entrega, listaEndereco)
    }

    private fun carregarAdapters() {
        // Clears the list before building the adapter, so a second iniciar does not carry over old
        // rows.
        listaEndereco.clear()
        adapter = CriarEntregaAdapter(context!!, listaEndereco, entrega)
        view!!.findViewById<RecyclerView>(R.id.rv_criar_entrega).adapter = adapter
        // Turning nested scrolling off lets the list scroll together with its enclosing scrolling
        // layout instead of on its own.
        view!!.findViewById<RecyclerView>(R.id.rv_criar_entrega).isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_criar_entrega).layoutManager = layoutManager

        if (adapter is ItemTouchHelperAdapter) {
            // The callback passes drag and swipe gestures to the adapter through the
            // ItemTouchHelperAdapter interface.
            val callback = SimpleItemTouchHelperCallback(adapter!!)
            touchHelper = ItemTouchHelper(callback)

            touchHelper?.attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rv_criar_entrega))
        }
    }

    internal fun calcularOrcamento() {
        // Shows a warning instead of crashing when this is called before carregarAdapters.
        if (adapter == null) {
            Toasty.warning(activity!!, "Houve um problema ao calcular o orçamento", Toast.LENGTH_SHORT, true).show()
        } else
            adapter!!.calcularOrcamento()
    }

    internal fun montarPopupCidade() {
        // Before the cities are loaded, the call goes to carregarListaCidades. On the fixed-city
        // path that method sets the flag and then calls back here.
        if (!carregouCidades) {
            carregarListaCidades()
            return
        }

        val viewCidade = criarView.criarView(R.layout.view_lista_cidades, activity!!)
        val adapterCidade = ListaCidadesAdapter(activity!!, cidades)

        val layoutManager = LinearLayoutManager(activity!!)

        // The returned dialog handle is kept so that selecting a city can close the popup.
        alertDialogCidades = requireActivity().alert(PopupCidadeConfig(this, viewCidade, layoutManager, adapterCidade)).show()
    }

    fun itemSelecionadoNaListaDeCidade(cidade: Cidade) {
        // Sets the city on the delivery, updates the label and the autocomplete, and recalculates
        // the quote, since the city can change the price.
        entrega.setCidadeEntrega(cidade)
        view!!.findViewById<TextView>(R.id.txt_cidade_servico).text = "em ${entrega.retornarCidade(false)}"
        adapter?.autoCompleteAdapter?.setCidade(entrega.retornarCidade(true))
        calcularOrcamento()

        // Loads the session before changing it, so writing back does not overwrite other stored
        // fields with stale in-memory values. The saved name and id are what verificarCidadePadrao
        // picks up next time when there is no fixed city.
        AppSession.carregarSessaoSalvaEmDisco(activity!!)

        AppSession.cidadeNome = cidade.nome
        AppSession.cidadeIdentificador = cidade.identificador

        AppSession.armazenarSessaoEmDisco(activity!!)

        // Assumes the selection came from the popup opened by montarPopupCidade, which is what
        // sets alertDialogCidades.
        alertDialogCidades!!.dismiss()
    }

    /**
     * Lists only the services enabled in AppSession, in the same order verificarTipoPadrao uses
     * for the default. A click maps the label back to its code, for example "Bicicleta" to
     * "ENTREGA_BICICLETA", then refreshes the label, closes the dialog and recalculates.
     */
    private fun abrirPopupTipoServico() {
        val viewServico = criarView.criarView(R.layout.view_lista, activity!!)
        val servicoDialog= criarView.criarAlertDialog(viewServico,true, activity!!)
        viewServico.findViewById<TextView>(R.id.txt_titulo_servico).text = "Serviço de:"

        val lista = ArrayList<String>()

        AppSession.carregarSessaoSalvaEmDisco(activity!!)

        if (AppSession.servicoZaldatro) {
            lista.add("Zaldatro")
        }

        if (AppSession.servicoMototaxi) {
            lista.add("Mototaxi")
        }

        if (AppSession.servicoConcierge) {
            lista.add("Concierge")
        }

        if (AppSession.servicoBicicleta) {
            lista.add("Bicicleta")
        }

        if (AppSession.servicoCarro) {
            lista.add("Carro")
        }

        if (AppSession.servicoVan) {
            lista.add("Van")
        }

        if (AppSession.servicoCaminhao) {
            lista.add("Caminhão")
        }

        // This local `adapter` hides the CriarEntregaAdapter field for the rest of this method.
        // calcularOrcamento still uses the field because it is a separate method.
        val adapter = ArrayAdapter<String>(activity!!, R.layout.view_lista_text, lista)
        viewServico.findViewById<ListView>(R.id.lista_servico).adapter = adapter

        viewServico.findViewById<ListView>(R.id.lista_servico).onItemClick { _, _, i, _ ->
            val item = adapter.getItem(i)

            // A label with no branch here leaves entrega.tipo unchanged, but the label refresh and
            // the recalculation below still run.
            when(item) {
                "Zaldatro" -> {
                    entrega.tipo = "ZALDATRO"
                }
                "Mototaxi" -> {
                    entrega.tipo = "MOTOTAXI"
                }
                "Concierge" -> {
                    entrega.tipo = "CONCIERGE"
                }
                "Bicicleta" -> {
                    entrega.tipo = "ENTREGA_BICICLETA"
                }
                "Carro" -> {
                    entrega.tipo = "ENTREGA_CARRO"
                }

                "Van" -> {
                    entrega.tipo = "ENTREGA_VAN"
                }

                "Caminhão" -> {
                    entrega.tipo = "ENTREGA_CAMINHAO"
                }
            }

            view!!.findViewById<TextView>(R.id.txt_tipo_servico).text = entrega.retornarDescricaoTipoServico()
            servicoDialog.dismiss()

            calcularOrcamento()
        }
    }

    /**
     * Item 0 makes the delivery immediate at once. Item 1 starts the date and then time pickers,
     * and entrega changes only after a valid time is chosen.
     */
    private fun abrirDialogNecessidadeEntrega() {
        val viewNecessidade = criarView.criarView(R.layout.view_lista, activity!!)
        val necessidadeDialog = criarView.criarAlertDialog(viewNecessidade,true, activity!!)

        viewNecessidade.findViewById<TextView>(R.id.txt_titulo_servico).text = "Necessidade de atendimento:"

        val lista = ArrayList<String>()

        lista.add("Imediato")
        lista.add("Agendamento")

        val adapter = ArrayAdapter<String>(activity!!, R.layout.view_lista_text, lista)
        viewNecessidade.findViewById<ListView>(R.id.lista_servico).adapter = adapter

        viewNecessidade.findViewById<ListView>(R.id.lista_servico).setOnItemClickListener { _, _, i, _ ->
            when(i) {
                0 -> {
                    necessidadeDialog.dismiss()

                    entrega.entregaImediata()

                    view!!.findViewById<TextView>(R.id.txt_necessidade_servico).text = entrega.retornarDescricaoNecessidadeServico()

                    // Recalculates and then pushes the updated entrega and addresses to
                    // HomeActivity, so the shown quote reflects the new timing.
                    calcularOrcamento()
                    (activity!! as HomeActivity).atualizarValoresOrcamento(entrega, listaEndereco)
                }

                1 -> {
                    necessidadeDialog.dismiss()
                    abrirCalendario()
                }
            }
        }
    }

    private fun abrirCalendario() {
        // Today's date is captured here. It sets the picker's starting date and is compared later
        // to decide whether the pick is for today.
        val calendar = Calendar.getInstance()
        val ano = calendar.get(Calendar.YEAR)
        val mes = calendar.get(Calendar.MONTH)
        val dia = calendar.get(Calendar.DAY_OF_MONTH)

        val dialog = DatePickerDialog(activity, R.style.Datepicker, DatePickerDialog.OnDateSetListener(
                function = { _, year_, month_, day_ ->
                    val data = CriarEntregaHelper.gerarDataFormatada(day_.toString(), (month_ + 1).toString(), year_.toString())

                    if (dia == day_ && mes == month_ && ano == year_)
                        abrirRelogio(data, true)
                    else
                        abrirRelogio(data, false)
                }), ano, mes, dia
        )

        // Set one second before now, so past days cannot be chosen while today stays selectable.
        dialog.datePicker.minDate = (System.currentTimeMillis() - 1000)

        dialog.show()
    }

    /**
     * Opens a 24-hour clock at the current time. For another day, any time is accepted. For today,
     * the chosen hour must be above the current hour, and only hours are compared: at 14:50, 15:00
     * is accepted and 14:55 is rejected.
     */
    private fun abrirRelogio(data: String, agendouHoje: Boolean) {
        val calendar = Calendar.getInstance()
        val hora = calendar.get(Calendar.HOUR_OF_DAY)
        val minuto = calendar.get(Calendar.MINUTE)

        val dialog = TimePickerDialog(activity, R.style.Datepicker, TimePickerDialog.OnTimeSetListener{ _, hour_, vinute_ ->
            val horario = CriarEntregaHelper.gerarHoraFormatada(hour_, vinute_)

            if (agendouHoje) {
                if (hour_ > hora) {
                    entrega.agendarEntrega(data, horario)

                    view!!.findViewById<TextView>(R.id.txt_necessidade_servico).text = entrega.retornarDescricaoNecessidadeServico()

                    calcularOrcamento()
                    (activity as HomeActivity).atualizarValoresOrcamento(entrega, listaEndereco)
                } else {
                    // On rejection the picker reopens with the same date and flag, so the user
                    // stays in the loop until a later hour is chosen.
                    Toasty.warning(activity!!, "agendamento deve ter no mínimo 1h de antecedência", Toast.LENGTH_SHORT, true).show()
                    abrirRelogio(data, agendouHoje)
                }
            } else {
                entrega.agendarEntrega(data, horario)

                view!!.findViewById<TextView>(R.id.txt_necessidade_servico).text = entrega.retornarDescricaoNecessidadeServico()

                calcularOrcamento()
                (activity as HomeActivity).atualizarValoresOrcamento(entrega, listaEndereco)
            }
        }, hora, minuto, true)

        dialog.show()
    }

    private fun abrirCalendarioCartao(view: View) {
        // Opens the card expiry picker with 2000 as the earliest year. The handler receives the
        // card dialog view.
        val builder = ExpirationPickerBuilder()
        builder.setFragmentManager(fragmentManager)
        builder.setStyleResId(R.style.BetterPickersDialogFragment)
        builder.setMinYear(2000)
        builder.addExpirationPickerDialogHandler(VencimentoCartaoPickerHandler(view))
        builder.show()
    }

    /**
     * Picks the first enabled payment method in the order cash, card machine, online card,
     * invoiced. Cash also resets cobrarEm to 0, the first address. If none is enabled, entrega and
     * the label are left as they were.
     */
    fun checaPagamentosHabilitadosESetaNaEntrega() {
        if (AppSession.pagamentoDinheiro) {
            entrega.alterarFormaDePagamento("DINHEIRO", "SIMPLES")
            entrega.cobrarEm = 0
            view!!.findViewById<TextView>(R.id.txt_forma_pagamento).text = entrega.retornarDescricaoFormaPagamento(false)
            verificarEstadoTrocoCobrarEmView()
        } else if (AppSession.pagamentoMaquinaCartao) {
            entrega.alterarFormaDePagamento("MAQUINA_CARTAO", "SIMPLES")
            view!!.findViewById<TextView>(R.id.txt_forma_pagamento).text = entrega.retornarDescricaoFormaPagamento(false)
            verificarEstadoTrocoCobrarEmView()
        } else if (AppSession.pagamentoCartao) {
            entrega.alterarFormaDePagamento("ONLINE_CARTAO_CREDITO", "SIMPLES")
            view!!.findViewById<TextView>(R.id.txt_forma_pagamento).text = entrega.retornarDescricaoFormaPagamento(false)
            verificarEstadoTrocoCobrarEmView()
        } else if (AppSession.pagamentoFaturado) {
            entrega.alterarFormaDePagamento("FATURADO", "CORPORATIVO")

            verificarEstadoTrocoCobrarEmView()

            view!!.findViewById<TextView>(R.id.txt_forma_pagamento).text = entrega.retornarDescricaoFormaPagamento(false)
        }
    }

    /**
     * formaPagamento holds label Strings, and later Cartao objects too. Invoiced and "Zaldatro
     * contrato" are offered only to a logged-in company.
     */
    public fun configurarFormaPagamento() {
        // The default payment is set before the list is rebuilt. The list order here (cash, add
        // card, card machine) differs from the default's priority order.
        checaPagamentosHabilitadosESetaNaEntrega()
        formaPagamento.clear()

        if (AppSession.pagamentoDinheiro)
            formaPagamento.add("Dinheiro")

        if (AppSession.pagamentoCartao)
            formaPagamento.add("+ Adicionar Cartão de crédito")

        if (AppSession.pagamentoMaquinaCartao)
            formaPagamento.add("Máquina de cartão")

        if ((activity as HomeActivity).logado) {
            if ((activity as HomeActivity).empresa) {
                if (AppSession.pagamentoFaturado)
                    formaPagamento.add("Faturado")

                // Added for every logged-in company, whatever the pagamentoFaturado flag says.
                formaPagamento.add("Zaldatro contrato")
            }

            // Any logged-in user, company or not, gets their saved cards loaded in the background.
            listarCartoesSalvos()
        }
    }

    public fun abrirDialogFormaPagamento() {
        val viewPagamento = criarView.criarView(R.layout.view_lista, activity!!)
        val pagamentoDialog = criarView.criarAlertDialog(viewPagamento,true, activity!!)

        viewPagamento.findViewById<TextView>(R.id.txt_titulo_servico).text = "Forma de pagamento:"

        // A new ArrayAdapter is built over formaPagamento each time the dialog opens, so a card
        // appended earlier appears in later dialogs.
        val adapter = ArrayAdapter<Any>(activity!!, R.layout.view_lista_text, formaPagamento)
        viewPagamento.findViewById<ListView>(R.id.lista_servico).adapter = adapter

        // The listener gets this fragment, the adapter and the dialog, so it can act on the
        // clicked item and close the dialog.
        viewPagamento.findViewById<ListView>(R.id.lista_servico).onItemClickListener = FormaPagamentoItemClickListener(this, adapter, pagamentoDialog)

    }

    public fun abrirDialogAdicionarCartao(pagamentoDialog: AlertDialogBuilder) {
        // Closes the payment list before opening the card form. All three steps live in one view
        // whose panels estadoAdicionarCartao switches.
        pagamentoDialog.dismiss()

        val adicionarCartaoView = criarView.criarView(R.layout.view_adicionar_cartao, activity!!)
        val adicionarCartaoDialog = criarView.criarAlertDialog(adicionarCartaoView,true, activity!!)

        // Attaches the postcode watcher before any step is shown, so typing a postcode in step
        // three can trigger the address lookup.
        buscarEnderecoViaCepCartao(adicionarCartaoView)

        //PASSO UM
        adicionarCartaoView.findViewById<TextView>(R.id.txt_confirmar_cartao_passo_um).setOnClickListener {
            val cartaoNumero = adicionarCartaoView.findViewById<EditText>(R.id.cartao_numero).text.toString()
            val cartaoVencimento = adicionarCartaoView.findViewById<TextView>(R.id.cartao_vencimento).text.toString()
            val cartaoCodigo = adicionarCartaoView.findViewById<EditText>(R.id.cartao_codigo).text.toString()
            val cartaoNomeImpresso = adicionarCartaoView.findViewById<EditText>(R.id.cartao_nome_impresso).text.toString()

            // Validates only the step-one fields. Moving on just swaps panels, and nothing is
            // saved yet.
            val resultado = CriarEntregaResultadoHelper.validarDadosCartaoPassoUm(cartaoNumero, cartaoVencimento, cartaoCodigo, cartaoNomeImpresso)

            if (resultado.status)
                estadoAdicionarCartao(CARTAO_PASSO_DOIS, adicionarCartaoView)
            else
                Toasty.warning(activity!!, resultado.mensagem, Toast.LENGTH_SHORT).show()
        }

        // Cancel on step one closes the whole card dialog. On steps two and three, cancel only
        // goes back a panel.
        adicionarCartaoView.findViewById<TextView>(R.id.txt_cancelar_cartao_passo_um).setOnClickListener(CancelarAdicionarCartaoClickListener(adicionarCartaoDialog))

        // Forces upper case on the printed card name as it is typed.
        adicionarCartaoView.findViewById<EditText>(R.id.cartao_nome_impresso).setFilters(arrayOf(InputFilter.AllCaps()))

        adicionarCartaoView.findViewById<TextView>(R.id.cartao_vencimento).setOnClickListener {
            abrirCalendarioCartao(adicionarCartaoView)
        }

        //PASSO DOIS

        adicionarCartaoView.findViewById<TextView>(R.id.txt_confirmar_cartao_passo_dois).setOnClickListener {
            val nomeTitular = adicionarCartaoView.findViewById<EditText>(R.id.cartao_nome).text.toString()
            val cpfTitular = adicionarCartaoView.findViewById<EditText>(R.id.cartao_cpf).text.toString()
            val dddTelefone = adicionarCartaoView.findViewById<EditText>(R.id.cartao_ddd_telefone).text.toString()
            val telefone = adicionarCartaoView.findViewById<EditText>(R.id.cartao_telefone).text.toString()
            val dddCelular = adicionarCartaoView.findViewById<EditText>(R.id.cartao_ddd_celular).text.toString()
            val celular = adicionarCartaoView.findViewById<EditText>(R.id.cartao_celular).text.toString()

            val resultado = CriarEntregaResultadoHelper.validarDadosCartaoPassoDois(nomeTitular, cpfTitular, dddTelefone, telefone, dddCelular, celular)

            if (resultado.status) {
                estadoAdicionarCartao(CARTAO_PASSO_TRES, adicionarCartaoView)
            } else {
                Toasty.warning(activity!!, resultado.mensagem, Toast.LENGTH_SHORT).show()
            }
        }

        adicionarCartaoView.findViewById<TextView>(R.id.txt_cancelar_cartao_passo_dois).setOnClickListener {
            // Going back only hides panels, so the text already typed in each step is kept.
            estadoAdicionarCartao(CARTAO_PASSO_UM, adicionarCartaoView)
        }

        //PASSO TRES

        adicionarCartaoView.findViewById<EditText>(R.id.cartao_uf).setFilters(arrayOf(InputFilter.AllCaps()))

        adicionarCartaoView.findViewById<TextView>(R.id.txt_confirmar_cartao_passo_tres).setOnClickListener {
            val cep = adicionarCartaoView.findViewById<EditText>(R.id.cartao_endereco_cep).text.toString()
            val rua = adicionarCartaoView.findViewById<EditText>(R.id.cartao_endereco).text.toString()
            val numero = adicionarCartaoView.findViewById<EditText>(R.id.cartao_endereco_numero).text.toString()
            val cidade = adicionarCartaoView.findViewById<EditText>(R.id.cartao_cidade).text.toString()
            val estado = adicionarCartaoView.findViewById<EditText>(R.id.cartao_uf).text.toString()
            val bairro = adicionarCartaoView.findViewById<EditText>(R.id.cartao_bairro).text.toString()

            val resultado = CriarEntregaResultadoHelper.validarDadosCartaoPassoTres(rua, numero, cep, cidade, estado, bairro)

            if (resultado.status) {
                // The earlier steps' values were locals inside other click handlers, so every
                // field is read again from the shared view once step three passes.
                val cartaoNumero = adicionarCartaoView.findViewById<EditText>(R.id.cartao_numero).text.toString()
                val cartaoVencimento = adicionarCartaoView.findViewById<TextView>(R.id.cartao_vencimento).text.toString()
                val cartaoCodigo = adicionarCartaoView.findViewById<EditText>(R.id.cartao_codigo).text.toString()
                val cartaoNomeImpresso = adicionarCartaoView.findViewById<EditText>(R.id.cartao_nome_impresso).text.toString()
                val nomeTitular = adicionarCartaoView.findViewById<EditText>(R.id.cartao_nome).text.toString()
                val cpfTitular = adicionarCartaoView.findViewById<EditText>(R.id.cartao_cpf).text.toString()
                val dddCelular = adicionarCartaoView.findViewById<EditText>(R.id.cartao_ddd_celular).text.toString()
                val celular = adicionarCartaoView.findViewById<EditText>(R.id.cartao_celular).text.toString()
                val dddTelefone = adicionarCartaoView.findViewById<EditText>(R.id.cartao_ddd_telefone).text.toString()
                val telefone = adicionarCartaoView.findViewById<EditText>(R.id.cartao_telefone).text.toString()
                val rua = adicionarCartaoView.findViewById<EditText>(R.id.cartao_endereco).text.toString()
                val numero = adicionarCartaoView.findViewById<EditText>(R.id.cartao_endereco_numero).text.toString()
                val cep = adicionarCartaoView.findViewById<EditText>(R.id.cartao_endereco_cep).text.toString()
                val cidade = adicionarCartaoView.findViewById<EditText>(R.id.cartao_cidade).text.toString()
                val estado = adicionarCartaoView.findViewById<EditText>(R.id.cartao_uf).text.toString()
                val bairro = adicionarCartaoView.findViewById<EditText>(R.id.cartao_bairro).text.toString()

                val cartao = CriarEntregaHelper.gerarNovoCartao(
                        cartaoNumero,
                        cartaoVencimento,
                        cartaoCodigo,
                        cartaoNomeImpresso,
                        nomeTitular,
                        cpfTitular,
                        dddCelular,
                        celular,
                        dddTelefone,
                        telefone,
                        rua,
                        numero,
                        cep,
                        cidade,
                        estado,
                        bairro
                )

                // The new card becomes the payment method right away. Since it is not cash,
                // verificarEstadoTrocoCobrarEmView below hides the change and "cobrar em" views.
                entrega.alterarFormaDePagamento("ONLINE_CARTAO_CREDITO", "SIMPLES")
                entrega.cartao = cartao
                view!!.findViewById<TextView>(R.id.txt_forma_pagamento).text = entrega.retornarDescricaoFormaPagamento(false)

                verificarEstadoTrocoCobrarEmView()
                // Appended after the label strings, so the next payment dialog lists it as a
                // Cartao item.
                formaPagamento.add(cartao)
                adicionarCartaoDialog.dismiss()
                Toasty.warning(activity!!, "Os dados do cartão serão salvos para usar futuramente apenas se concluir a entrega utilizando o mesmo", Toast.LENGTH_LONG, true).show()
            } else
                Toasty.warning(activity!!, resultado.mensagem, Toast.LENGTH_SHORT).show()
        }

        adicionarCartaoView.findViewById<TextView>(R.id.txt_cancelar_cartao_passo_tres).setOnClickListener {
            estadoAdicionarCartao(CARTAO_PASSO_DOIS, adicionarCartaoView)
        }
    }

    fun buscarEnderecoViaCepCartao(adicionarCartaoView: View) {
        adicionarCartaoView.findViewById<EditText>(R.id.cartao_endereco_cep).textChangedListener(BuscarEnderecoViaCepCartaoWatcher(this, adicionarCartaoView))
    }

    /**
     * Unless CriarEntregaHelper accepts the state, the user gets a toast and nothing changes.
     * Otherwise exactly one of the three panels is visible afterwards.
     */
    fun estadoAdicionarCartao(estado: Int, viewAdicionarCartao: View) {

        if(!CriarEntregaHelper.validarEstadoViewCartao(estado)) {
            Toast.makeText(activity!!, "Erro: Mudar passe tela cartão", Toast.LENGTH_LONG).show()
            return
        }

        if (estado == CARTAO_PASSO_UM) {
            viewAdicionarCartao.findViewById<View>(R.id.ic_cartao_passo_um).visibility = View.VISIBLE
            viewAdicionarCartao.findViewById<View>(R.id.ic_cartao_passo_dois).visibility = View.GONE
            viewAdicionarCartao.findViewById<View>(R.id.ic_cartao_passo_tres).visibility = View.GONE
            return
        }

        if (estado == CARTAO_PASSO_DOIS) {
            viewAdicionarCartao.findViewById<View>(R.id.ic_cartao_passo_um).visibility = View.GONE
            viewAdicionarCartao.findViewById<View>(R.id.ic_cartao_passo_dois).visibility = View.VISIBLE
            viewAdicionarCartao.findViewById<View>(R.id.ic_cartao_passo_tres).visibility = View.GONE
            return
        }

        if (estado == CARTAO_PASSO_TRES) {
            viewAdicionarCartao.findViewById<View>(R.id.ic_cartao_passo_um).visibility = View.GONE
            viewAdicionarCartao.findViewById<View>(R.id.ic_cartao_passo_dois).visibility = View.GONE
            viewAdicionarCartao.findViewById<View>(R.id.ic_cartao_passo_tres).visibility = View.VISIBLE
            return
        }
    }

    /**
     * The clicked index is stored as entrega.cobrarEm and indexes enderecosArray, so 0 and 1 are
     * the first and second address labels.
     */
    public fun abrirDialogEnderecoPagamento() {
        val viewEnderecoCobrarPagamento = criarView.criarView(R.layout.view_lista, activity!!)
        val enderecoDialog = criarView.criarAlertDialog(viewEnderecoCobrarPagamento,true, activity!!)

        viewEnderecoCobrarPagamento.findViewById<TextView>(R.id.txt_titulo_servico).text = "Endereco de pagamento:"

        val adapter = ArrayAdapter<String>(activity!!, R.layout.view_lista_text, enderecosArray)
        viewEnderecoCobrarPagamento.findViewById<ListView>(R.id.lista_servico).adapter = adapter

        viewEnderecoCobrarPagamento.findViewById<ListView>(R.id.lista_servico).setOnItemClickListener { _, _, i, _ ->
            entrega.cobrarEm = i
            view!!.findViewById<TextView>(R.id.txt_cobrar_em).text = "cobrar em ${enderecosArray[i]}"
            enderecoDialog.dismiss()
        }
    }

    public fun abrirDialogcupomDesconto() {
        val cupomView = criarView.criarView(R.layout.view_cupom, activity!!)
        val cupomDialog = criarView.criarAlertDialog(cupomView,true, activity!!)

        cupomView.findViewById<EditText>(R.id.edt_cupom).setFilters(arrayOf(InputFilter.AllCaps()))

        cupomView.findViewById<TextView>(R.id.txt_confirmar_cupom).setOnClickListener {
            // A blank code only shows a warning. Otherwise the code and the current address count,
            // as text, go to validarVoucher along with the dialog so it can be closed.
            if (cupomView.findViewById<EditText>(R.id.edt_cupom).text.toString() != "") {
                val codigoVoucher = cupomView.findViewById<EditText>(R.id.edt_cupom).text.toString()

                val qtdEndereco = listaEndereco.size.toString()
                validarVoucher(codigoVoucher, qtdEndereco, cupomDialog)

            } else {
                Toasty.warning(activity!!, "Informe o código do cupom de desconto", Toast.LENGTH_SHORT, true).show()
            }
        }

        cupomView.findViewById<TextView>(R.id.txt_cancelar_cupom).setOnClickListener {
            // Cancel clears both the coupon and its label, so it also removes a coupon applied
            // earlier.
            view!!.findViewById<TextView>(R.id.txt_cupom_desconto).text = "sem cupom"
            entrega.cupom = ""
            cupomDialog.dismiss()
        }
    }

    /**
     * Replaces the options with the values entrega computes and appends "Sem troco" at the end. A
     * change amount already chosen that is below the delivery value is reset: with troco 20 and
     * valor 35, troco becomes 0 and the label reads "sem troco".
     */
    public fun calcularTroco() {
        trocoArray.clear()
        trocoArray = entrega.calcularTroco()

        trocoArray.add("Sem troco")

        if ((entrega.troco != 0) && (entrega.troco < entrega.valor)) {
            Toasty.warning(activity!!, "troco inválido, selecione o troco novamente", Toast.LENGTH_LONG, true).show()
            entrega.troco = 0
            view!!.findViewById<TextView>(R.id.txt_troco).text = "sem troco"
        }
    }

    /**
     * Builds the list from trocoArray as it stands now. "Sem troco" sets troco to 0, and any other
     * item is stored as its Int, for example 50 gives the label "troco para 50".
     */
    fun AbrirDialogtroco() {
        val viewTroco = criarView.criarView(R.layout.view_lista, activity!!)
        val trocoDialog = criarView.criarAlertDialog(viewTroco,true, activity!!)

        viewTroco.findViewById<TextView>(R.id.txt_titulo_servico).text = "Selecione o troco:"

        val adapterTroco = ArrayAdapter<Any>(activity!!, R.layout.view_lista_text, trocoArray)
        viewTroco.findViewById<ListView>(R.id.lista_servico).adapter = adapterTroco

        viewTroco.findViewById<ListView>(R.id.lista_servico).setOnItemClickListener { _, _, i, _ ->
            if (adapterTroco.getItem(i) == "Sem troco") {
                entrega.troco = 0
                view!!.findViewById<TextView>(R.id.txt_troco).text = "sem troco"
                trocoDialog.dismiss()
            } else {
                entrega.troco = adapterTroco.getItem(i) as Int
                view!!.findViewById<TextView>(R.id.txt_troco).text = "troco para ${adapterTroco.getItem(i)}"
                trocoDialog.dismiss()
            }
        }
    }

    /**
     * Switches the same cost-centre view from its selection panel to its add panel. An empty name
     * only shows a warning, and a filled one goes to adicionarCentroCusto with the dialog so it
     * can be closed afterwards.
     */
    fun abrirDialogAdicionarCentroCusto(alertDialogBuilder: AlertDialogBuilder, custoView: View) {
        custoView.findViewById<View>(R.id.ic_selecionar_centro_custo).visibility = View.GONE
        custoView.findViewById<View>(R.id.ic_adicionar_centro_custo).visibility = View.VISIBLE

        val edtDescricao = custoView.findViewById<EditText>(R.id.edt_nome_centro_custo)

        custoView.findViewById<TextView>(R.id.txt_confirmar_adicionar_centro_custo).setOnClickListener {
            if (edtDescricao.text.toString() == "") {
                Toasty.warning(activity!!, "Preencha o nome do centro de custos", Toast.LENGTH_SHORT, true).show()
            } else
                adicionarCentroCusto(edtDescricao.text.toString(), alertDialogBuilder)
        }

        custoView.findViewById<TextView>(R.id.txt_voltar_adicionar_centro_custo).setOnClickListener(VoltarAdicionarCentroCustoClickListener(custoView))
    }

    private fun centroDeCustoCarregar() {
        // carregarCentroDeCusto only starts a background task, so the dialog below opens over
        // whatever centrocustoArray holds at this moment.
        carregarCentroDeCusto()
        view!!.findViewById<TextView>(R.id.txt_centro_custo).visibility = View.VISIBLE

        val custoView = criarView.criarView(R.layout.view_centro_custo, activity!!)
        val custoDialog = criarView.criarAlertDialog(custoView,true, activity!!)

        custoView.findViewById<TextView>(R.id.txt_adicionar_centro_custo).setOnClickListener {
            abrirDialogAdicionarCentroCusto(custoDialog, custoView)
        }

        val adapterCusto = ArrayAdapter<Any>(activity!!, R.layout.view_lista_text, centrocustoArray)
        custoView.findViewById<ListView>(R.id.lista_centro_custo).adapter = adapterCusto

        custoView.findViewById<ListView>(R.id.lista_centro_custo).setOnItemClickListener { _, _, i, _ ->
            if (adapterCusto.getItem(i) == "sem centro de custo") {
                // Clearing keeps the same CentroCusto instance and resets it through
                // semCentroDeCusto. Picking an item replaces the instance instead.
                entrega.centroCusto.semCentroDeCusto()
                view!!.findViewById<TextView>(R.id.txt_centro_custo).text = entrega.retornarDescricaoCentroCustos()
                custoDialog.dismiss()
            } else {
                entrega.centroCusto = adapterCusto.getItem(i) as CentroCusto
                view!!.findViewById<TextView>(R.id.txt_centro_custo).text = entrega.retornarDescricaoCentroCustos()
                custoDialog.dismiss()
            }
        }
    }

    /**
     * Builds the two "cobrar em" labels as "street, number" from the first two addresses, for
     * example "Rua A, 10". It needs at least two entries in the adapter's list, and cobrarEm must
     * be 0 or 1 for the label lookup.
     */
    fun enderecoPagamentoLista() {
        val endereco1 = adapter?.listaEnderecos?.get(0)
        val endereco2 = adapter?.listaEnderecos?.get(1)

        enderecosArray.clear()
        enderecosArray.add("${endereco1?.rua}, ${endereco1?.num}")
        enderecosArray.add("${endereco2?.rua}, ${endereco2?.num}")

        view!!.findViewById<TextView>(R.id.txt_cobrar_em).text = "cobrar em ${enderecosArray[entrega.cobrarEm]}"
    }

    /**
     * Remembers the row, then launches the place picker with request code 101, which
     * onActivityResult matches. The same key string is used for both the Android and the Maps key.
     * A failure to build or start the picker is logged and reported with a toast.
     */
    fun buscaPorLocal(holder: CriarEntregaAdapter.MyViewHolder) {
        holderView = holder

        val intentBuilder = PingPlacePicker.IntentBuilder()
        intentBuilder.setAndroidApiKey(context!!.getString(R.string.apiKeyGoogleMaps))
                .setMapsApiKey(context!!.getString(R.string.apiKeyGoogleMaps))

        try {
            val placeIntent = intentBuilder.build(activity!!)
            startActivityForResult(placeIntent, 101)
        } catch (e: Exception) {
            Log.d("PING", e.toString())
            Toasty.warning(activity!!, "Houve um erro inesperado, tente novamente.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only code 101 is handled here. A cancelled pick (not RESULT_OK) is ignored silently.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                val selectedPlace = PingPlacePicker.getPlace(data!!)
                Toast.makeText(requireActivity(), "You selected: ${selectedPlace?.name}", Toast.LENGTH_SHORT).show()

                val formaEnderecoView = criarView.criarView(R.layout.view_forma_endereco_menu, activity!!)
                val enderecoAdicionarDialog = criarView.criarAlertDialog(formaEnderecoView,true, activity!!)

                adapter?.atualizarTituloEnderecoEditando(formaEnderecoView.findViewById(R.id.txt_titulo_forma_endereco), holderView!!.adapterPosition)

                val address = selectedPlace?.address
                // A non-null result is treated as the street number and passed on as text to the
                // confirm-number step.
                val resultado = CriarEntregaHelper.validaSeTemNumeroNoEndereco(address.toString())

                if (resultado != null) {
                    try {
                        // The street is the text before the first comma, so "Rua A, 123 - Centro"
                        // gives "Rua A". Without a comma, indexOf returns -1 and substring throws.
                        // The catch then closes the dialog, warns and reopens the picker for the
                        // same row.
                        val rua = address?.substring(0, address.indexOf(","))

                        adapter?.estadoViewBuscaEndereco(adapter!!.ESTADO_TELA_CONFIRMAR_NUMERO, formaEnderecoView)

                        adapter?.abrirDialogConfirmarNumero(holderView!!, enderecoAdicionarDialog, formaEnderecoView, rua ?: "", resultado.toString(), selectedPlace?.latLng)

                    } catch (exc: Exception) {
                        enderecoAdicionarDialog.dismiss()

                        Toasty.warning(activity!!, "Problemas com o endereço selecionado, tente novamente...", Toast.LENGTH_SHORT).show()
                        buscaPorLocal(holderView!!)
                    }
                } else {
                    try {
                        // Without a number, the street is the text before the first "-". No "-"
                        // makes substring throw, and the catch handles it the same way as above.
                        val rua = address?.substring(0, address.indexOf("-"))

                        adapter?.estadoViewBuscaEndereco(View.INVISIBLE, view)


                        adapter?.abrirDialogSetNumeroEntrega(holderView!!, enderecoAdicionarDialog, view, 6, rua ?: "", false, true, selectedPlace?.latLng ?: null)
                    } catch (exc: Exception) {
                        enderecoAdicionarDialog.dismiss()

                        Toasty.warning(activity!!, "Problemas com o endereço selecionado, tente novamente...", Toast.LENGTH_SHORT).show()
                        buscaPorLocal(holderView!!)
                    }
                }

            }
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Does nothing for guests or when HomeActivity reports no connection. Otherwise a background
     * task, given this fragment, fetches the saved cards.
     */
    public fun listarCartoesSalvos() {
        if (!(activity!! as HomeActivity).logado) return
        if (!(activity!! as HomeActivity).verificaConexao()) return

        doAsync(ListarCartoesSalvosTask(this))
    }

    /**
     * Offline, it returns before touching visibility. Non-company users get the cost-centre view
     * hidden and no request.
     */
    fun carregarCentroDeCusto() {
        if (!(activity!! as HomeActivity).verificaConexao()) return

        if (!(activity!! as HomeActivity).empresa) {
            view!!.findViewById<TextView>(R.id.txt_centro_custo).visibility = View.GONE
            return
        }

        view!!.findViewById<TextView>(R.id.txt_centro_custo).visibility = View.VISIBLE

        doAsync(CarregarCentroDeCustoTask(this))
    }

   public fun adicionarCentroCusto(descricao: String, dialogBuilder: AlertDialogBuilder) {
        if (!(activity!! as HomeActivity).verificaConexao()) return

        // The progress dialog is created here on the UI thread and handed to the task along with
        // the calling dialog.
        val progressDialog = criarView.criarProgressDialog(activity!!)

        doAsync(AdicionarCentroCustoTask(this, descricao, dialogBuilder, progressDialog))
    }

     /**
      * Runs only for a connected company account. The contract data is fetched in the background
      * by a task given this fragment.
      */
     fun carregarDadosZaldatroContrato() {
        if (!(activity!! as HomeActivity).verificaConexao()) return
        if (!(activity!! as HomeActivity).empresa) return

        doAsync(CarregarDadosZaldatroContratoTask(this))
    }

     /**
      * Validation runs off the UI thread. The task gets the code, the address count and both
      * dialogs so it can close them when it finishes.
      */
     fun validarVoucher(voucher: String, quantidadeEnderecos: String, dialogBuilder: AlertDialogBuilder) {
        if (!(activity!! as HomeActivity).verificaConexao()) return

        val progressDialog = criarView.criarProgressDialog(activity!!)

        doAsync(ValidarVoucherAction(this, voucher, quantidadeEnderecos, dialogBuilder, progressDialog))
    }

    internal fun carregarListaCidades() {
        if (!(activity!! as HomeActivity).verificaConexao()) return

        // Once the cities are loaded, it shows the popup instead of reloading.
        if (carregouCidades) {
            montarPopupCidade()
            return
        }

        AppSession.carregarSessaoSalvaEmDisco(activity!!)

        // A fixed city skips the network: the list becomes that single city, the flag is set and
        // the popup opens right away.
        if (AppSession.cidadeFixaIdentificador != null) {
            val cidade = Cidade()
            cidade.identificador = AppSession.cidadeFixaIdentificador
            cidade.nome = AppSession.cidadeFixaNome

            cidades = emptyArray()
            cidades += cidade

            carregouCidades = true
            montarPopupCidade()
            return
        }

        // Otherwise a progress dialog is shown while a background task given this fragment loads
        // the cities.
        val progressDialog = criarView.criarProgressDialog(activity!!)

        doAsync(CarregarListaCidadesTask(this, progressDialog))
    }

    override fun onConnected(connectSucess: Bundle?) {
        // The client is handed to the autocomplete both when the connection comes up and when it
        // is suspended.
        adapter?.autoCompleteAdapter?.setGoogleApiClient(googleApiClient)
    }

    override fun onConnectionSuspended(connectSupended: Int) {
        adapter?.autoCompleteAdapter?.setGoogleApiClient(googleApiClient)
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        println("-------onConnectionFailed places : $connectionResult")
    }


    fun abrirConexaoPlaceApi() {
        // Builds the client only once, so repeated iniciar calls reuse it. onDestroy sets it back
        // to null so a later view can build a new one.
        if (googleApiClient != null)
            return

        // enableAutoManage with id 0 ties the client to the activity's lifecycle, and this
        // fragment also receives failures.
        googleApiClient = GoogleApiClient.Builder(activity!!).enableAutoManage(activity!!, 0 /* clientId */, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
    }

    override fun onStop() {
        super.onStop()

        // Both onStop and onPause stop auto-management and disconnect, but only while the client
        // is connected.
        if (googleApiClient?.isConnected!!) {
            googleApiClient?.stopAutoManage(activity!!)
            googleApiClient?.disconnect()
        }
    }

    override fun onPause() {
        super.onPause()

        if (googleApiClient?.isConnected!!) {
            googleApiClient?.stopAutoManage(activity!!)
            googleApiClient?.disconnect()
        }
    }

    override fun onResume() {
        super.onResume()

        // Reconnects the client that was disconnected in onPause. If no client exists, nothing
        // happens.
        if (googleApiClient != null && !googleApiClient!!.isConnected) {
            googleApiClient!!.connect()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the client and clears the field, so abrirConexaoPlaceApi builds a new one the
        // next time iniciar runs.
        if (googleApiClient != null) {
            googleApiClient!!.stopAutoManage(activity!!)
            googleApiClient!!.disconnect()
            googleApiClient = null
        }
    }
}
