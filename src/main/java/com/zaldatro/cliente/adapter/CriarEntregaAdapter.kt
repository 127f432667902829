/*
 * Drives the list of delivery stops for a new delivery, where row A is the origin and later rows
 * are destinations, and the dialog that fills in one stop. The rows can be dragged to reorder and
 * swiped away. The dialog is one view of stacked panels that estadoViewBuscaEndereco switches
 * between. A stop can be found by typed address, CEP, favourite or GPS, then goes through number
 * and complement steps. Every step writes straight into listaEnderecos, found through
 * holder.adapterPosition. Any change that could affect the price ends in calcularOrcamento, which
 * checks that every row has a street and number before starting the async quote.
 * adicionarEnderecosNaEntrega copies the finished list into entrega.
 */
package com.zaldatro.cliente.adapter

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.example.usuario.motoboyclienteversaofinal.util.ItemTouchHelperAdapter
import com.example.usuario.motoboyclienteversaofinal.util.ItemTouchHelperViewHolder
import com.example.usuario.motoboyclienteversaofinal.util.SimpleItemTouchHelperCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.PlacesClient
import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.R
import com.zaldatro.cliente.domain.Endereco
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.Protocolo
import com.zaldatro.cliente.helper.CriarEntregaHelper
import com.zaldatro.cliente.util.DelayAutoCompleteTextView

import es.dmoral.toasty.Toasty

import java.io.IOException
import java.util.Collections
import java.util.Locale

import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The context must be a HomeActivity, because init casts it and any other context fails there.
 * listaEnderecos is the adapter's backing list and is edited in place, while entrega is only
 * filled when adicionarEnderecosNaEntrega runs.
 */
class CriarEntregaAdapter(c: Context, val listaEnderecos: ArrayList<Endereco>, val entrega: Entrega) : RecyclerView.Adapter<CriarEntregaAdapter.MyViewHolder>(), ItemTouchHelperAdapter {

	val layoutInflater: LayoutInflater = c.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
	/**
	 * Assigned in init from the cast context. It supplies toasts, resources, the login flag,
	 * connectivity checks and progress dialogs.
	 */
	val activity: HomeActivity

	/**
	 * Stays null until init calls filtroAutocompleteAdapter. adapterAutocomplete attaches it to
	 * the address field each time the typed-address search opens.
	 */
	var autoCompleteAdapter: PlaceAutocompleteAdapter? = null
	/**
	 * Área usada para restringir as sugestões de endereço do autocomplete
	 */
	val restricaodeAreaBounds: RectangularBounds = RectangularBounds.newInstance(LatLng(-26.439067, -48.909828), LatLng(-26.129089, -48.801227))
	/**
	 * The client is created on first access, which happens inside init's filtroAutocompleteAdapter
	 * call, after Places.initialize. Moving that call above the initialize block would create the
	 * client before Places is set up.
	 */
	val placesClient: PlacesClient by lazy  { Places.createClient(c) }

	/**
	 * Within this class it is only cleared, in calcularOrcamento. atualizaMovimentoEnderecos
	 * copies it into the drag flag, and incluirVolta refuses to run while it is false.
	 */
	var orcamentoOk: Boolean = false
	/**
	 * Starts at (0,0), which buscaPorGps treats as "no fix". Only the success listener in
	 * atualizaLocalizacaoGps replaces it.
	 */
	var localizacaoAtual: LatLng

	/**
	 * Panel codes for the address dialog, compared by value in the when blocks, so they must stay
	 * distinct. A new code also has to pass CriarEntregaHelper.validarViewBuscaEndereco, or
	 * estadoViewBuscaEndereco ignores it.
	 */
	var ESTADO_TELA_MENU = 0
	var ESTADO_TELA_ENDERECO = 1
	var ESTADO_TELA_CEP = 2
	var ESTADO_TELA_FAVORITOS = 3
	var ESTADO_TELA_NUMERO = 4
	var ESTADO_TELA_COMPLEMENTO = 5
	var ESTADO_TELA_LOCAL = 6
	var ESTADO_TELA_GPS = 7
	var ESTADO_TELA_CONFIRMAR_NUMERO = 8
	/**
	 * Field selectors shared by preencherCampoJaPreenchido and setDadosEntregaLista. TIPO_CEP is
	 * only handled by the setter, so asking to prefill a CEP field does nothing.
	 */
	var TIPO_RUA = 0
	var TIPO_NUM = 1
	var TIPO_COMPL = 2
	var TIPO_RESPONSAVEL = 3
	var TIPO_TELEFONE = 4
	var TIPO_DESCRICAO = 5
	var TIPO_CEP = 6

	/**
	 * Order matters here: the location default is set first, then the activity cast, then Places
	 * initialisation, then the autocomplete adapter, which needs both activity and an initialised
	 * Places.
	 */
	init {
		localizacaoAtual = LatLng(0.0, 0.0)
		this.activity = c as HomeActivity
		//Verificar isInitialized do Places API
		if(!Places.isInitialized()) {
			// The key comes from a string resource. The isInitialized guard means later adapter
			// instances reuse the first initialisation.
			Places.initialize(c, activity.baseContext.getString(R.string.apiKeyGoogleMaps))
		}
		filtroAutocompleteAdapter()
	}

	/**
	 * Caches the row's text views once per inflated row. The two overrides are the drag feedback
	 * hooks of ItemTouchHelperViewHolder.
	 */
	inner class MyViewHolder : RecyclerView.ViewHolder, ItemTouchHelperViewHolder {

		internal val view_selecionada: LinearLayout
		internal var txt_titulo_endereco: TextView
		internal var txt_dados_responsavel: TextView
		internal var txt_endereco: TextView
		internal var txt_descricao: TextView

		constructor(itemView: View) : super(itemView) {
			view_selecionada = itemView.findViewById(R.id.vb_view_selecionada)
			txt_titulo_endereco = itemView.findViewById(R.id.txt_titulo_endereco)
			txt_dados_responsavel = itemView.findViewById(R.id.txt_dados_responsavel)
			txt_endereco = itemView.findViewById(R.id.txt_endereco)
			txt_descricao = itemView.findViewById(R.id.txt_instrucoes)
		}

		override fun onItemSelected() {
			itemView.findViewById<LinearLayout>(R.id.vb_view_selecionada).background = activity.resources.getDrawable(R.drawable.borda_selecionada)
		}

		/**
		 * Runs when a drag or swipe gesture ends, so a reorder triggers one quote at drop time,
		 * not one per move step. The drag flag takes orcamentoOk as it stands before
		 * calcularOrcamento clears it.
		 */
		override fun onItemClear() {
			itemView.findViewById<LinearLayout>(R.id.vb_view_selecionada).background = activity.resources.getDrawable(R.drawable.borda)
			atualizaMovimentoEnderecos()
			calcularOrcamento()
		}
	}

	override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
		val itemLista = layoutInflater.inflate(R.layout.view_endereco, viewGroup, false)
		return MyViewHolder(itemLista)
	}

	/**
	 * Text is refreshed before the listeners are attached. The listeners are re-created on every
	 * bind because each one captures this holder, and holders are recycled across positions.
	 */
	override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
		mantemDadosOnBindViewHolder(holder)
		atualizarTituloEnderecos(holder)
		configurarEndereco(holder)
		configurarResponsavelNoLocal(holder)
		configurarDescricao(holder)
	}

	/**
	 * Reads the row through holder.adapterPosition rather than the position argument, the same
	 * index the dialog code later writes to.
	 */
	private fun mantemDadosOnBindViewHolder(holder: MyViewHolder) {
		val rua = listaEnderecos[holder.adapterPosition].rua
		val num = listaEnderecos[holder.adapterPosition].num
		val compl = listaEnderecos[holder.adapterPosition].compl
		val responsavelNome = listaEnderecos[holder.adapterPosition].responsavelNome
		val responsavelTelefone = listaEnderecos[holder.adapterPosition].responsavelTelefone
		val comentario = listaEnderecos[holder.adapterPosition].comentario
		// The address line is only set when both street and number are present. Otherwise it is
		// emptied, so the layout's hint shows and not the text of an earlier bind, because holders
		// are recycled.
		if(!(rua == "" || num == "")) {
			if(compl != ""){
				holder.txt_endereco.text = "$rua, nº$num, $compl"
			} else {
				holder.txt_endereco.text = "$rua, nº$num"
			}
		} else {
			holder.txt_endereco.text = ""
		}
		// Same for the contact line: without a name it is emptied, and an empty phone is shown as
		// "(Não informado)".
		if (responsavelNome != "") {
			if (responsavelTelefone != "") {
				holder.txt_dados_responsavel.text = "$responsavelNome ($responsavelTelefone)"
			} else {
				holder.txt_dados_responsavel.text = "$responsavelNome (Não informado)"
			}
		} else {
			holder.txt_dados_responsavel.text = ""
		}
		// The comment is always copied, even when empty, so a recycled row never shows a previous
		// stop's instructions.
		holder.txt_descricao.text = comentario
	}

	override fun getItemCount(): Int {
		return listaEnderecos.size
	}

	/**
	 * Moves the element by adjacent swaps, shifting the others. For example [A,B,C] moved from 0
	 * to 2 swaps (0,1) and then (1,2), giving [B,C,A]; moved from 2 to 0 it swaps (2,1) and then
	 * (1,0), giving [C,A,B]. It always reports the move as accepted. notifyDataSetChanged rebinds
	 * every row, so the letters and the origin or destination titles follow the new order.
	 */
	override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
		if (fromPosition < toPosition) {
			for (i in fromPosition until toPosition) {
				Collections.swap(listaEnderecos, i, i + 1)
			}
		} else {
			for (i in fromPosition downTo toPosition + 1) {
				Collections.swap(listaEnderecos, i, i - 1)
			}
		}
		notifyDataSetChanged()
		return true
	}

	/**
	 * Removes the element found at that position, then rebinds everything so the letters close the
	 * gap, and requests a new quote.
	 */
	override fun onItemDismiss(position: Int) {
		listaEnderecos.remove(listaEnderecos[position])
		notifyDataSetChanged()
		calcularOrcamento()
	}

	/**
	 * Char plus Int gives the row letter. Position 0 becomes "A. Local de origem" and position 2
	 * becomes "C. Local de destino"; only the first row is labelled as origin.
	 */
	fun atualizarTituloEnderecos(holder: MyViewHolder) {
		val c = 'A' + holder.adapterPosition
		if (holder.adapterPosition == 0) {
			holder.txt_titulo_endereco.text = "$c. Local de origem"
		} else {
			holder.txt_titulo_endereco.text = "$c. Local de destino"
		}
	}

	/**
	 * The flags are read through the callback class, so they apply to every callback. Swiping is
	 * allowed only above two stops, e.g. true with 3 rows and false with 2, so the origin plus one
	 * destination always remain. Dragging follows the last quote state.
	 */
	fun atualizaMovimentoEnderecos() {
		SimpleItemTouchHelperCallback.swipeOn = listaEnderecos.size > 2
		SimpleItemTouchHelperCallback.dragOn = orcamentoOk
	}

	private fun configurarEndereco(holder: MyViewHolder) {
		// Each tap builds a listener bound to this adapter and this holder, which then drives the
		// search dialog.
		holder.txt_endereco.setOnClickListener(ConfigurarEnderecoClickListener(this, holder))
	}

	/**
	 * Typed-address search. Picking a suggestion takes the field's text as the street and opens
	 * the number step. It passes ESTADO_TELA_ENDERECO so cancelling returns here, and no CEP, GPS
	 * or coordinate, so the coordinate is geocoded from the street at the complement step. The
	 * confirm button only warns, because a suggestion must be picked.
	 */
	fun buscaPorEndereco(holder: MyViewHolder, formaDeBuscaDialog: AlertDialogBuilder, formaEnderecoView: View) {
		adapterAutocomplete(formaEnderecoView)
		preencherCampoJaPreenchido(TIPO_RUA, formaEnderecoView.findViewById(R.id.act_endereco), holder)

		formaEnderecoView.findViewById<AutoCompleteTextView>(R.id.act_endereco).onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _  ->
			val endereco = formaEnderecoView.findViewById<AutoCompleteTextView>(R.id.act_endereco).text
			estadoViewBuscaEndereco(ESTADO_TELA_NUMERO, formaEnderecoView)
			abrirDialogSetNumeroEntrega(holder, formaDeBuscaDialog, formaEnderecoView, ESTADO_TELA_ENDERECO, endereco.toString(), false, false, null)
		}
		formaEnderecoView.findViewById<TextView>(R.id.txt_confirmar_busca_endereco).setOnClickListener {
			Toasty.warning(activity, "Digite e selecione um endereço para continuar", Toast.LENGTH_SHORT, true).show()
		}
		formaEnderecoView.findViewById<TextView>(R.id.txt_cancelar_busca_endereco).setOnClickListener {
			formaEnderecoView.findViewById<AutoCompleteTextView>(R.id.act_endereco).text = null
			estadoViewBuscaEndereco(ESTADO_TELA_MENU, formaEnderecoView)
		}
	}

	/**
	 * Suggestions start after three characters. The adapter is re-attached each time this panel is
	 * set up.
	 */
	private fun adapterAutocomplete(view: View) {
		view.findViewById<AutoCompleteTextView>(R.id.act_endereco).threshold = 3
		view.findViewById<AutoCompleteTextView>(R.id.act_endereco).setAdapter(autoCompleteAdapter)
	}

	/**
	 * Rebuilds the Places suggestion adapter restricted to restricaodeAreaBounds. A field that
	 * already holds the previous adapter keeps it until adapterAutocomplete runs again.
	 */
	fun filtroAutocompleteAdapter() {
		autoCompleteAdapter = PlaceAutocompleteAdapter(activity, R.layout.item_spinner_selecionado_cadastrar,
				restricaodeAreaBounds, placesClient)
	}

	/**
	 * The same dialog view is passed as both the CEP view and the panel view, so the CEP field and
	 * the later steps live in one layout.
	 */
	fun buscaPorCep(holder: MyViewHolder, formaDeBuscaDialog: AlertDialogBuilder, formaEnderecoView: View) {
		formaEnderecoView.findViewById<TextView>(R.id.txt_confirmar_busca_cep).setOnClickListener {
			buscarEnderecoComCep(formaEnderecoView, holder, formaDeBuscaDialog, formaEnderecoView)
		}
		formaEnderecoView.findViewById<TextView>(R.id.txt_cancelar_busca_cep).setOnClickListener {
			estadoViewBuscaEndereco(ESTADO_TELA_MENU, formaEnderecoView)
		}
	}

	/**
	 * Favourite search, only for a logged-in user; otherwise it warns and closes the dialog.
	 * Picking a favourite skips the number and complement steps: its fields go straight into the
	 * row, the row text is updated, a new quote is requested and the dialog closes.
	 */
	fun buscaPorFavoritos(holder: MyViewHolder, formaDeBuscaDialog: AlertDialogBuilder, formaEnderecoView: View) {
		if (activity.logado) {
			val favoritosAdapter = FavoritosAutoCompleteAdapter(activity, R.layout.item_spinner_selecionado_cadastrar)
			formaEnderecoView.findViewById<DelayAutoCompleteTextView>(R.id.act_favoritos).threshold = 3
			formaEnderecoView.findViewById<DelayAutoCompleteTextView>(R.id.act_favoritos).setAdapter(favoritosAdapter)
			formaEnderecoView.findViewById<DelayAutoCompleteTextView>(R.id.act_favoritos).onItemClickListener = AdapterView.OnItemClickListener { _, _, posicaoSelecionada, _  ->
				removerCepEnderecoEntrega(false, holder.adapterPosition)
				// Before this the row's CEP has been cleared, because removerCepEnderecoEntrega
				// with false always empties it.
				val item = favoritosAdapter.getItem(posicaoSelecionada)
				// Only non-empty favourite fields overwrite the row, so an empty one leaves the
				// row's earlier value in place.
				if (item.rua != "") setDadosEntregaLista(TIPO_RUA, holder.adapterPosition, item.rua)
				if(item.numero != "") setDadosEntregaLista(TIPO_NUM, holder.adapterPosition, item.numero)
				if(item.complemento != "") setDadosEntregaLista(TIPO_COMPL, holder.adapterPosition, item.complemento)
				// A favourite with a (0,0) coordinate leaves the row's earlier coordinate.
				// Otherwise the stored value is checked with validaLatLngZerada. If that reports a
				// zero coordinate, the whole row is reset and the search text cleared, and the
				// dialog stays open.
				if(item.latLng != LatLng(0.0, 0.0)) {
					adicionarLatLngEnderecoLista(holder.adapterPosition, false, item.latLng)
					if (validarLatLngEnderecoZerado(holder.adapterPosition)) {
						Toasty.warning(activity, "Houve um erro inesperado com o endereço selecionado, tente novamente.", Toast.LENGTH_LONG).show()
						recomecaEnderecoCasoLatLngZerado(holder.adapterPosition)
						formaEnderecoView.findViewById<DelayAutoCompleteTextView>(R.id.act_favoritos).text.clear()
						return@OnItemClickListener
					}
				}
				if(item.responsavelNome != "") setDadosEntregaLista(TIPO_RESPONSAVEL, holder.adapterPosition, item.responsavelNome)
				if(item.responsavelTelefone != "") setDadosEntregaLista(TIPO_TELEFONE, holder.adapterPosition, item.responsavelTelefone)
				// Hides the keyboard before the dialog is dismissed.
				focaEditTexteAbreTeclado(formaEnderecoView.findViewById(R.id.act_favoritos), false)
				// The row text is updated directly, without notify. atualizarTxtResponsavel leaves
				// the contact line unchanged when the favourite has no name.
				atualizarTxtEndereco(holder, item.rua, item.numero, item.complemento)
				atualizarTxtResponsavel(holder, item.responsavelNome, item.responsavelTelefone)
				calcularOrcamento()
				formaDeBuscaDialog.dismiss()
			}
			formaEnderecoView.findViewById<TextView>(R.id.txt_confirmar_busca_favoritos).setOnClickListener {
				Toasty.warning(activity, "Digite pelo menos 3 caracteres e selecione um endereço para continuar.", Toast.LENGTH_SHORT, true).show()
			}
			formaEnderecoView.findViewById<TextView>(R.id.txt_cancelar_busca_favoritos).setOnClickListener {
				formaEnderecoView.findViewById<DelayAutoCompleteTextView>(R.id.act_favoritos).text = null
				estadoViewBuscaEndereco(ESTADO_TELA_MENU, formaEnderecoView)
			}
		} else {
			Toasty.warning(activity, "Efetue o login para utilizar favoritos", Toast.LENGTH_SHORT, true).show()
			formaDeBuscaDialog.dismiss()
		}
	}

	fun validarLatLngEnderecoZerado(posicao: Int): Boolean {
		return (listaEnderecos[posicao].validaLatLngZerada())
	}

	/**
	 * Returns every field of the row to its empty state, with andamento false and a fresh
	 * Protocolo. The holder's text views are not touched here, so the displayed line keeps its old
	 * text until the row is rebound or rewritten.
	 */
	fun recomecaEnderecoCasoLatLngZerado(posicao: Int) {
		listaEnderecos[posicao].apply {
			rua = ""
			num = ""
			compl = ""
			comentario = ""
			cep = ""
			responsavelNome = ""
			responsavelTelefone = ""
			andamento = false
			latLng = LatLng(0.0, 0.0)
			protocolo = Protocolo()
		}
	}

	/**
	 * atualizaLocalizacaoGps only starts an asynchronous last-location request. The check below
	 * therefore uses whatever fix an earlier success callback stored, and on the first call that
	 * is still (0,0), which ends in the warning. The comparison is between the two formatted
	 * strings.
	 */
	fun buscaPorGps(holder: MyViewHolder, formaDeBuscaDialog: AlertDialogBuilder, formaEnderecoView: View) {
		atualizaLocalizacaoGps()
		if (localizacaoAtual.toString() == LatLng(0.0, 0.0).toString()) {
			Toasty.warning(activity, "Impossivel localizar seu endereço por GPS, tente novamente mais tarde.", Toast.LENGTH_LONG).show()
			formaDeBuscaDialog.dismiss()
			return
		}
		estadoViewBuscaEndereco(ESTADO_TELA_GPS, formaEnderecoView)
		// Geocoder.getFromLocation is a blocking call and runs on the calling thread here.
		val rua = gerarEnderecoComLatLng(localizacaoAtual)
		// Captured now so the confirm listener uses this fix even if localizacaoAtual is replaced
		// before the user confirms.
		val latLng = localizacaoAtual
		// An empty street means the geocoder gave no result, gave no street name or threw an
		// IOException.
		if (rua == "") {
			Toasty.warning(activity, "Impossivel localizar seu endereço por GPS, tente novamente mais tarde.", Toast.LENGTH_LONG).show()
			formaDeBuscaDialog.dismiss()
			return
		}
		val txt_endereco = formaEnderecoView.findViewById<TextView>(R.id.txt_endereco_gps)
		txt_endereco.text = rua
		formaEnderecoView.findViewById<TextView>(R.id.txt_confirmar_busca_gps).setOnClickListener {
			estadoViewBuscaEndereco(ESTADO_TELA_NUMERO, formaEnderecoView)
			// veioDoGps with a non-null coordinate tells the complement step to store this fix
			// rather than geocode. ESTADO_TELA_GPS makes cancelling the number step return to this
			// panel.
			abrirDialogSetNumeroEntrega(holder, formaDeBuscaDialog, formaEnderecoView, ESTADO_TELA_GPS, rua, false, true, latLng)
		}
		formaEnderecoView.findViewById<TextView>(R.id.txt_cancelar_busca_gps).setOnClickListener {
			estadoViewBuscaEndereco(ESTADO_TELA_MENU, formaEnderecoView)
		}
	}

	/**
	 * Number step. estado is the panel the user came from and is used only by cancel. The CEP, GPS
	 * and coordinate arguments pass through unchanged to the complement step. Confirm requires a
	 * non-empty number and passes ESTADO_TELA_NUMERO so the complement's cancel returns here.
	 */
	fun abrirDialogSetNumeroEntrega(holder: MyViewHolder, formaDeBuscaDialog: AlertDialogBuilder, formaEnderecoView: View, estado: Int, rua: String, veioDoCep: Boolean, veioDoGps: Boolean, latLng: LatLng?) {
		formaEnderecoView.findViewById<TextView>(R.id.txt_dica_rua).text = rua
		formaEnderecoView.findViewById<EditText>(R.id.edt_numero).requestFocus()
		// An existing number on the row overwrites whatever the field held. An empty one leaves
		// the field's current text.
		preencherCampoJaPreenchido(TIPO_NUM, formaEnderecoView.findViewById(R.id.edt_numero), holder)
		formaEnderecoView.findViewById<TextView>(R.id.txt_confirmar_busca_numero).setOnClickListener {
			val numero = formaEnderecoView.findViewById<EditText>(R.id.edt_numero).text.toString()
			if (numero != "") {
				estadoViewBuscaEndereco(ESTADO_TELA_COMPLEMENTO, formaEnderecoView)
				abrirDialogSetComplEntrega(holder, formaDeBuscaDialog, formaEnderecoView, rua, numero, veioDoCep, veioDoGps, latLng, ESTADO_TELA_NUMERO)
			} else {
				Toasty.warning(activity, "Preencha o numero do endereço para continuar", Toast.LENGTH_SHORT, true).show()
			}
		}
		formaEnderecoView.findViewById<TextView>(R.id.txt_cancelar_busca_numero).setOnClickListener {
			// Cancelling from a typed address, CEP or GPS clears the number and shows the previous
			// panel. From ESTADO_TELA_LOCAL the dialog closes and the activity's buscaPorLocal
			// reopens that flow. Any other estado makes cancel do nothing.
			when (estado) {
				ESTADO_TELA_ENDERECO -> {
					formaEnderecoView.findViewById<EditText>(R.id.edt_numero).text = null
					estadoViewBuscaEndereco(ESTADO_TELA_ENDERECO, formaEnderecoView)
				}
				ESTADO_TELA_CEP -> {
					formaEnderecoView.findViewById<EditText>(R.id.edt_numero).text = null
					estadoViewBuscaEndereco(ESTADO_TELA_CEP, formaEnderecoView)
				}
				ESTADO_TELA_LOCAL -> {
					formaDeBuscaDialog.dismiss()
					activity.frCriarEntrega.buscaPorLocal(holder)
				}
				ESTADO_TELA_GPS -> {
					formaEnderecoView.findViewById<EditText>(R.id.edt_numero).text = null
					estadoViewBuscaEndereco(ESTADO_TELA_GPS, formaEnderecoView)
				}
			}
		}
	}

	/**
	 * Shows a street and number supplied by the caller for confirmation. Confirm goes to the
	 * complement step as a GPS address with the given coordinate and cancel-target
	 * CONFIRMAR_NUMERO. Edit opens the number step with ESTADO_TELA_LOCAL, so cancelling there
	 * leaves the dialog through buscaPorLocal.
	 */
	fun abrirDialogConfirmarNumero(holder: MyViewHolder, formaDeBuscaDialog: AlertDialogBuilder, formaEnderecoView: View, rua: String, numero: String, latLng: LatLng?) {
		formaEnderecoView.findViewById<TextView>(R.id.txt_titulo_confirmar_numero_local).text = "$rua, $numero"
		formaEnderecoView.findViewById<TextView>(R.id.txt_confirmar_numero_local).setOnClickListener {
			estadoViewBuscaEndereco(ESTADO_TELA_COMPLEMENTO, formaEnderecoView)
			abrirDialogSetComplEntrega(holder, formaDeBuscaDialog, formaEnderecoView, rua, numero, false, true, latLng, ESTADO_TELA_CONFIRMAR_NUMERO)
		}
		formaEnderecoView.findViewById<TextView>(R.id.txt_editar_numero_local).setOnClickListener {
			estadoViewBuscaEndereco(ESTADO_TELA_NUMERO, formaEnderecoView)
			abrirDialogSetNumeroEntrega(holder, formaDeBuscaDialog, formaEnderecoView, ESTADO_TELA_LOCAL, rua, false, true, latLng)
		}
	}

	/**
	 * Final step, where the stop is committed. The order is: clear the CEP unless it came from a
	 * CEP search, write the street, settle the coordinate, and only then write number and
	 * complement, refresh the row, close the dialog and quote. On a coordinate failure the row is
	 * reset and the dialog goes back to the menu instead of closing.
	 */
	private fun abrirDialogSetComplEntrega(holder: MyViewHolder, formaDeBuscaDialog: AlertDialogBuilder, formaEnderecoView: View, rua: String, numero: String, veioDoCep: Boolean, veioDoGps: Boolean, latLng: LatLng?, estado: Int) {
		formaEnderecoView.findViewById<TextView>(R.id.txt_dica_endereco).text = "$rua, $numero"
		formaEnderecoView.findViewById<EditText>(R.id.edt_complemento).requestFocus()
		preencherCampoJaPreenchido(TIPO_COMPL, formaEnderecoView.findViewById(R.id.edt_complemento), holder)
		formaEnderecoView.findViewById<TextView>(R.id.txt_confirmar_busca_complemento).setOnClickListener {
			val compl = formaEnderecoView.findViewById<EditText>(R.id.edt_complemento).text.toString()
			// Any field of this dialog works for hiding the keyboard, since they all share the
			// dialog window's token.
			focaEditTexteAbreTeclado(formaEnderecoView.findViewById(R.id.edt_numero), false)
			removerCepEnderecoEntrega(veioDoCep, holder.adapterPosition)
			setDadosEntregaLista(TIPO_RUA, holder.adapterPosition, rua)
			// Addresses from GPS or from a favourite already carry a coordinate. Addresses typed
			// or found by CEP are geocoded from the street name here; a typed one that the
			// geocoder can't place keeps no earlier coordinate, while one found by CEP keeps the
			// CEP's.
			if (!veioDoGps && !veioDoCep) listaEnderecos[holder.adapterPosition].latLng = LatLng(0.0, 0.0)
			// The also block only scopes the branch. return@setOnClickListener inside it leaves
			// the whole click handler, so a failed row never receives its number or complement.
			veioDoGps.also {
				if(veioDoGps) {
					adicionarLatLngEnderecoLista(holder.adapterPosition, false, latLng)
					if(validarLatLngEnderecoZerado(holder.adapterPosition)) {
						Toasty.warning(activity, "Houve um erro inesperado, tente novamente.", Toast.LENGTH_LONG).show()
						recomecaEnderecoCasoLatLngZerado(holder.adapterPosition)
						estadoViewBuscaEndereco(ESTADO_TELA_MENU, formaEnderecoView)
						return@setOnClickListener
					}
				} else {
					// With true and no coordinate, the street name is geocoded. If that finds
					// nothing, a typed address keeps the (0,0) set just above and is rejected by
					// the check that follows.
					adicionarLatLngEnderecoLista(holder.adapterPosition, true, null)
					if(validarLatLngEnderecoZerado(holder.adapterPosition)) {
						Toasty.warning(activity, "Houve um erro inesperado, tente novamente.", Toast.LENGTH_LONG).show()
						recomecaEnderecoCasoLatLngZerado(holder.adapterPosition)
						estadoViewBuscaEndereco(ESTADO_TELA_MENU, formaEnderecoView)
						return@setOnClickListener
					}
				}
			}
			setDadosEntregaLista(TIPO_NUM, holder.adapterPosition, numero)
			setDadosEntregaLista(TIPO_COMPL, holder.adapterPosition, compl)
			atualizarTxtEndereco(holder, rua, numero, compl)
			formaDeBuscaDialog.dismiss()
			// Runs after the dialog closes. It re-checks every row, so with another stop still
			// incomplete it only shows the info toast.
			calcularOrcamento()
		}
		formaEnderecoView.findViewById<TextView>(R.id.txt_cancelar_busca_complemento).setOnClickListener {
			// Going back to the number step clears the complement field. Going back to the
			// confirmation panel leaves it as it is.
			when (estado) {
				ESTADO_TELA_NUMERO -> {
					formaEnderecoView.findViewById<EditText>(R.id.edt_complemento).text = null
					estadoViewBuscaEndereco(ESTADO_TELA_NUMERO, formaEnderecoView)
				}
				ESTADO_TELA_CONFIRMAR_NUMERO -> {
					estadoViewBuscaEndereco(ESTADO_TELA_CONFIRMAR_NUMERO, formaEnderecoView)
				}
			}
		}
	}

	/**
	 * Each code shows exactly one included panel and hides the other seven; ESTADO_TELA_LOCAL
	 * reuses the number panel. Adding a panel means adding its GONE line to every branch. Panels
	 * with a text field focus it and open the keyboard, and the others hide it.
	 */
	fun estadoViewBuscaEndereco(estado: Int, formaEnderecoView: View) {
		// When the helper rejects the code, a toast is shown and the panels stay as they were.
		if (!CriarEntregaHelper.validarViewBuscaEndereco(estado)) {
			Toast.makeText(activity, "Erro: Mudar passe forma pagamento", Toast.LENGTH_LONG).show()
			return
		}
		when (estado) {
			ESTADO_TELA_MENU -> {
				formaEnderecoView.findViewById<View>(R.id.ic_busca_menu).visibility = View.VISIBLE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_endereco).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_favoritos).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_cep).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_numero).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_complemento).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_gps).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_confirmar_numero).visibility = View.GONE
				focaEditTexteAbreTeclado(formaEnderecoView.findViewById(R.id.edt_numero), false)
			}
			ESTADO_TELA_ENDERECO -> {
				formaEnderecoView.findViewById<View>(R.id.ic_busca_menu).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_endereco).visibility = View.VISIBLE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_favoritos).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_cep).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_numero).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_complemento).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_gps).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_confirmar_numero).visibility = View.GONE
				focaEditTexteAbreTeclado(formaEnderecoView.findViewById(R.id.act_endereco), true)
			}
			ESTADO_TELA_CEP -> {
				formaEnderecoView.findViewById<View>(R.id.ic_busca_menu).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_endereco).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_favoritos).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_cep).visibility = View.VISIBLE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_numero).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_complemento).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_gps).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_confirmar_numero).visibility = View.GONE
				focaEditTexteAbreTeclado(formaEnderecoView.findViewById(R.id.edt_cep), true)
			}
			ESTADO_TELA_FAVORITOS -> {
				formaEnderecoView.findViewById<View>(R.id.ic_busca_menu).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_endereco).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_favoritos).visibility = View.VISIBLE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_cep).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_numero).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_complemento).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_gps).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_confirmar_numero).visibility = View.GONE
				focaEditTexteAbreTeclado(formaEnderecoView.findViewById(R.id.act_favoritos), true)
			}
			ESTADO_TELA_NUMERO -> {
				formaEnderecoView.findViewById<View>(R.id.ic_busca_menu).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_endereco).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_favoritos).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_cep).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_numero).visibility = View.VISIBLE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_complemento).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_gps).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_confirmar_numero).visibility = View.GONE
				// The no-argument Handler posts to the calling thread's looper, here the UI thread
				// of the click handlers. Focus and the keyboard therefore come 500 ms after the
				// panel switch.
				val handler = Handler()
				handler.postDelayed({
					focaEditTexteAbreTeclado(formaEnderecoView.findViewById(R.id.edt_numero), true)
				}, 500)
			}
			ESTADO_TELA_COMPLEMENTO -> {
				formaEnderecoView.findViewById<View>(R.id.ic_busca_menu).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_endereco).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_favoritos).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_cep).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_numero).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_complemento).visibility = View.VISIBLE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_gps).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_confirmar_numero).visibility = View.GONE
				focaEditTexteAbreTeclado(formaEnderecoView.findViewById(R.id.edt_complemento), true)
			}
			ESTADO_TELA_LOCAL -> {
				formaEnderecoView.findViewById<View>(R.id.ic_busca_menu).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_endereco).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_favoritos).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_cep).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_numero).visibility = View.VISIBLE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_complemento).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_gps).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_confirmar_numero).visibility = View.GONE
				focaEditTexteAbreTeclado(formaEnderecoView.findViewById(R.id.act_favoritos), false)
			}
			ESTADO_TELA_GPS -> {
				formaEnderecoView.findViewById<View>(R.id.ic_busca_menu).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_endereco).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_favoritos).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_cep).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_numero).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_complemento).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_gps).visibility = View.VISIBLE
				formaEnderecoView.findViewById<View>(R.id.ic_confirmar_numero).visibility = View.GONE
				focaEditTexteAbreTeclado(formaEnderecoView.findViewById(R.id.act_favoritos), false)
			}
			ESTADO_TELA_CONFIRMAR_NUMERO -> {
				formaEnderecoView.findViewById<View>(R.id.ic_busca_menu).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_endereco).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_favoritos).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_cep).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_numero).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_complemento).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_busca_gps).visibility = View.GONE
				formaEnderecoView.findViewById<View>(R.id.ic_confirmar_numero).visibility = View.VISIBLE
				focaEditTexteAbreTeclado(formaEnderecoView.findViewById(R.id.act_favoritos), false)
			}
		}
	}

	/**
	 * A stop chosen by CEP keeps the CEP stored by that lookup. Any other source empties it, so a
	 * stale CEP does not sit beside a different street.
	 */
	fun removerCepEnderecoEntrega(veioDoCep: Boolean, posicao: Int) {
		if (!veioDoCep) {listaEnderecos[posicao].cep = ""}
	}

	/**
	 * Appends a return leg as the last stop. It copies only the origin's street, number and
	 * coordinate, so complement, contact and comment stay empty. For example [A origin, B] becomes
	 * [A, B, C], where C holds A's street. It requires a finished quote and a positive status from
	 * CriarEntregaHelper.validarIncluirVolta, then rebinds and quotes again.
	 */
	fun incluirVolta() {
		if (!orcamentoOk) {
			Toasty.warning(activity, "É necessário ter mais que dois endereços para incluir a volta", Toast.LENGTH_SHORT, true).show()
			return
		}
		val rua = listaEnderecos[0].rua
		val num= listaEnderecos[0].num
		val latLng = listaEnderecos[0].latLng
		val status = CriarEntregaHelper.validarIncluirVolta(rua, num)
		if (status.status) {
			val endereco = Endereco()
			endereco.rua = rua
			endereco.num = num
			endereco.latLng = latLng
			listaEnderecos.add(endereco)
			notifyDataSetChanged()
			calcularOrcamento()
		} else {
			Toasty.warning(activity, status.mensagem, Toast.LENGTH_SHORT).show()
		}
	}

	private fun configurarResponsavelNoLocal(holder: MyViewHolder) {
		// As with the address line, the listener gets this adapter and the holder and handles the
		// contact dialog.
		holder.txt_dados_responsavel.setOnClickListener(ConfigurarResponsavelNoLocalClickListener(this, holder))
	}

	private fun configurarDescricao(holder: MyViewHolder) {
		holder.txt_descricao.setOnClickListener(ConfigurarDescricaoClickListener(this, holder))
	}

	/**
	 * Prefills a dialog field from the row. Empty row values leave the field untouched, so the
	 * field may still show text from an earlier use of the same dialog view. Codes without a
	 * branch, such as TIPO_CEP, do nothing.
	 */
	fun preencherCampoJaPreenchido(tipo: Int, editText: EditText, holder: MyViewHolder){
		listaEnderecos[holder.adapterPosition].apply {
			when(tipo) {
				TIPO_RUA -> if (rua != "") { editText.setText(rua)}
				TIPO_NUM -> if (num != "") { editText.setText(num)}
				TIPO_COMPL -> if (compl != "") { editText.setText(compl)}
				TIPO_RESPONSAVEL -> if (responsavelNome != "") {editText.setText(responsavelNome)}
				TIPO_TELEFONE -> if (responsavelTelefone != "") {editText.setText(responsavelTelefone)}
				TIPO_DESCRICAO -> if (comentario != "") {editText.setText(comentario)}
			}
		}
	}

	/**
	 * Writes one field of the row at posicao. An unknown tipo is ignored.
	 */
	fun setDadosEntregaLista(tipo: Int, posicao: Int, dados: String) {
		listaEnderecos[posicao].apply {
			when (tipo) {
				TIPO_RUA -> { rua = dados}
				TIPO_NUM -> { num = dados}
				TIPO_COMPL -> { compl = dados}
				TIPO_RESPONSAVEL -> { responsavelNome = dados}
				TIPO_TELEFONE -> { responsavelTelefone = dados}
				TIPO_DESCRICAO -> { comentario = dados}
				TIPO_CEP -> { cep = dados}
			}
		}
	}

	/**
	 * Reverse geocodes to a street name from the first result only. A missing thoroughfare, an
	 * empty result list or an IOException all return "".
	 */
	fun gerarEnderecoComLatLng(latLng: LatLng): String {
		var endereco = ""
		var rua: String
		val geocoder = Geocoder(activity, Locale.getDefault())
		try {
			val listAddresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
			// Sem resultado do geocoder o endereço fica vazio
			if (listAddresses.isNotEmpty()) {
				rua = if (listAddresses[0].thoroughfare == null) "" else listAddresses[0].thoroughfare.toString()
				endereco = rua
			}
		} catch (e: IOException) { }
		return endereco
	}

	/**
	 * With precisaBuscarLatLng it forward geocodes the row's street name and takes the first hit.
	 * An empty result or an IOException leaves the row's coordinate unchanged. Otherwise it stores
	 * the given coordinate, and a null one is ignored. Callers check the outcome with
	 * validarLatLngEnderecoZerado.
	 */
	fun adicionarLatLngEnderecoLista(posicao: Int, precisaBuscarLatLng: Boolean, latLng: LatLng?) {
		val geocoder = Geocoder(activity, Locale.getDefault())
		val enderecoItemLista = listaEnderecos[posicao]
		if (precisaBuscarLatLng) {
			try {
				val listAddresses = geocoder.getFromLocationName(enderecoItemLista.rua, 1)
				if (listAddresses.isNotEmpty()) {
					enderecoItemLista.latLng = LatLng(listAddresses[0].latitude, listAddresses[0].longitude)
				} else {
					return
				}
			} catch (e: IOException) {
				e.printStackTrace()
			}
		} else {
			if(latLng != null) {
				enderecoItemLista.latLng = latLng
			}
		}
	}

	/**
	 * Uses the same letter scheme as the row titles, e.g. position 1 gives "Endereço (B)".
	 */
	fun atualizarTituloEnderecoEditando(titulo: TextView, position: Int) {
		titulo.apply {
			text = "Endereço (${'A' + position})"
		}
	}

	/**
	 * Same address format as the bind, e.g. "Rua X, nº10, ap 2" or "Rua X, nº10" without a
	 * complement. It writes the view directly, without a rebind.
	 */
	fun atualizarTxtEndereco(holder: MyViewHolder, rua: String, numero: String, complemento: String) {
		if(complemento != "") {
			holder.txt_endereco.text = "$rua, nº$numero, $complemento"
		} else {
			holder.txt_endereco.text = "$rua, nº$numero"
		}
	}

	/**
	 * Unlike the bind, an empty name leaves the contact line's current text untouched instead of
	 * clearing it.
	 */
	fun atualizarTxtResponsavel(holder: MyViewHolder, responsavel: String, telefone: String) {
		if (responsavel != "") {
			if (telefone != "") {
				holder.txt_dados_responsavel.text = "$responsavel ($telefone)"
			} else {
				holder.txt_dados_responsavel.text = "$responsavel (Não informado)"
			}
		}
	}

	fun atualizarTxtDescricao(holder: MyViewHolder, descricao: String) {
		holder.txt_descricao.apply {
			text = descricao
		}
	}

	/**
	 * Always moves focus to the field. toggleSoftInput with SHOW_FORCED flips the keyboard, so it
	 * hides a keyboard that is already showing. The false case hides the keyboard for the field's
	 * window.
	 */
	fun focaEditTexteAbreTeclado(editText: EditText, abrir: Boolean) {
		editText.requestFocus()
		val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		if (abrir) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
		} else {
			imm.hideSoftInputFromWindow(editText.windowToken, 0)
		}
	}

	/**
	 * Replaces entrega's stops with new Endereco objects holding the listed fields, so later edits
	 * to listaEnderecos don't reach entrega until this runs again. andamento and protocolo are not
	 * copied and keep the new object's values.
	 */
	fun adicionarEnderecosNaEntrega() {
		entrega.enderecos.clear()
		for (j in 0 until listaEnderecos.size) {
			val enderecoItemLista = listaEnderecos[j]
			val enderecoEntrega = Endereco()
			enderecoEntrega.rua = enderecoItemLista.rua
			enderecoEntrega.num = enderecoItemLista.num
			enderecoEntrega.compl = enderecoItemLista.compl
			enderecoEntrega.responsavelNome = enderecoItemLista.responsavelNome
			enderecoEntrega.responsavelTelefone = enderecoItemLista.responsavelTelefone
			enderecoEntrega.comentario = enderecoItemLista.comentario
			enderecoEntrega.cep = enderecoItemLista.cep
			enderecoEntrega.latLng = enderecoItemLista.latLng
			entrega.enderecos.add(enderecoEntrega)
		}
	}

	/**
	 * Counts rows with both street and number and needs all of them. For example, 3 rows with one
	 * missing its number gives 2 ≠ 3, so false. An empty list gives 0 == 0, so true.
	 */
	fun verificarCamposEnderecoPreenchidos(): Boolean {
		var camposOK = 0
		for (j in 0 until listaEnderecos.size) {
			if (!(listaEnderecos[j].rua == "" || listaEnderecos[j].num == "")) {
				camposOK++
			}
		}
		return camposOK == listaEnderecos.size
	}

	/**
	 * The CEP is looked up on the server by BuscarEnderecoComCepLambda (BuscaPorCepService).
	 */
	private fun buscarEnderecoComCep(viewCep: View, holder: MyViewHolder, formaDeBuscaDialog: AlertDialogBuilder, formaEnderecoView: View) {
		// An empty CEP warns and stops. A failed connectivity check stops with no message from
		// this method. The progress dialog is created here and handed to the background task along
		// with the views it needs.
		val cep = viewCep.findViewById<EditText>(R.id.edt_cep).text.toString()
		if (cep == "") {
			Toasty.warning(activity, "Digite o CEP", Toast.LENGTH_SHORT, true).show()
			return
		}
		if (!activity.verificaConexao()) {return}
		val pd = activity.criarView.criarProgressDialog(activity)
		doAsync(BuscarEnderecoComCepLambda(this, cep, holder, formaEnderecoView, formaDeBuscaDialog, pd))
	}

	/**
	 * Only starts when every stop has street and number. orcamentoOk is cleared before the work is
	 * queued, so dragging and the return leg treat the quote as pending. doAsync runs the lambda
	 * off the UI thread, with the progress dialog it receives.
	 */
	fun calcularOrcamento() {
		if (!verificarCamposEnderecoPreenchidos()) {
			Toasty.info(activity, "Preencha os dados de endereço para calcular o orçamento", Toast.LENGTH_SHORT, true).show()
			return
		}
		if (!activity.verificaConexao()) { return }
		val pd = activity.criarView.criarProgressDialog(activity)
		orcamentoOk = false
		doAsync(CalcularOrcamentoLambda(this, pd))
	}

	fun atualizaLocalizacaoGps(){
		// Without the fine location permission nothing happens and no message is shown. Only a
		// success listener is attached, so a failed request leaves localizacaoAtual as it was.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity)
			fusedLocationProviderClient.lastLocation
					.addOnSuccessListener { location ->
						if (location != null) {
							localizacaoAtual = LatLng(location.latitude, location.longitude)
						} else {
							Toasty.warning(activity, "Ative seu GPS caso queira utilizar a opção de endereço (minha localização)", Toast.LENGTH_LONG, true).show()
						}
					}
		}
	}
}
