/*
 * Shows one delivery's live details: a map with the route between its addresses and the moving
 * zaldatro marker, a progress bar, a tab with each address's status and photos, and dialogs for
 * cancelling and reviewing. idEntregaAtual must be set before the view is created. iniciar then
 * starts the async detail load and the async map setup. atualizarDadosGeral redraws every section
 * from the entrega field in a fixed order. The route is requested one address pair at a time
 * through emviarRotaBackend and is fixed once the last pair is reached; after that, refreshes only
 * move the zaldatro marker. Each of the four doAsync calls is preceded by a HomeActivity
 * connection check that returns silently when offline.
 */
package com.zaldatro.cliente.Fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.R
import com.zaldatro.cliente.adapter.DetalhesLateraisAdapter
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.ImageLateral
import com.zaldatro.cliente.helper.CriarEntregaHelper
import com.zaldatro.cliente.helper.CriarViewHelper
import com.zaldatro.cliente.helper.DetalhesEntregaHelper
import com.zaldatro.cliente.helper.FormatarTextHelper
import com.zaldatro.cliente.util.DownloadImageTask
import com.zaldatro.cliente.util.ProgressBarAnimation

import es.dmoral.toasty.Toasty

import java.util.ArrayList
import java.util.Calendar

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.fragment_detalhes_entrega.*
import kotlinx.android.synthetic.main.view_avaliar_servico_menu.view.*
import kotlinx.android.synthetic.main.view_cancelar_entrega.view.*
import kotlinx.android.synthetic.main.view_detalhes_do_endereco.view.*
import kotlinx.android.synthetic.main.view_enderecos.view.*
import kotlinx.android.synthetic.main.view_img_servico.view.*
import kotlinx.android.synthetic.main.view_mais_detalhes_entrega.view.*
import kotlinx.android.synthetic.main.view_visualizar_foto_zaldatro.view.*
import kotlinx.android.synthetic.main.view_visualizar_imagem_lateral.view.*

import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.doAsync

/**
 * Holds the delivery being shown, plus the map and route state that the async tasks and the
 * refresh methods share.
 */
class DetalhesEntregaFragment : Fragment(), OnMapReadyCallback {

    /**
     * Must be non-zero before onViewCreated; iniciar treats 0 as no delivery selected and only
     * shows a warning.
     */
    var idEntregaAtual : Long = 0
    /**
     * Shown together with horaEntregaAtual as "data - hora" in the more-details dialog, which is
     * the only place in this class that reads either field.
     */
    var dataEntregaAtual : String = ""
    var horaEntregaAtual : String = ""
    /**
     * The delivery snapshot that every update method below reads from; it starts as an empty
     * Entrega.
     */
    var entrega : Entrega = Entrega()

    /**
     * Created lazily by movimentarMark and reset to null by iniciar, so the next position update
     * adds a fresh marker.
     */
    var markZaldatro : Marker? = null

    /**
     * Null until onMapReady runs; every map call uses ?., so drawing before the map is ready does
     * nothing.
     */
    var map : GoogleMap? = null
    var mapFragment : SupportMapFragment? = null

    /**
     * False while the route is still being requested pair by pair. It becomes true once
     * verificaEnderecosParaTracarRotaGoogleApi reaches the last address, which switches later
     * refreshes to marker-only updates.
     */
    var rotaExibida : Boolean = false

    /**
     * Address coordinates in order, consumed two at a time as origin and destination.
     */
    var listLatitudeLongitude : ArrayList<LatLng> = ArrayList()
    /**
     * Points drawn as a single polyline by desenharRota.
     */
    var listPolylines : ArrayList<LatLng> = ArrayList()
    /**
     * The side adapter is bound to this same list object in adapterListaLateral, so the list is
     * cleared and refilled in place rather than reassigned.
     */
    var listaImagensLatereias : ArrayList<ImageLateral> = ArrayList()

    /**
     * Last target percentage given to the progress bar, used as the start value of the next
     * animation.
     */
    var valorProgressoBarra = 0

    val criarView = CriarViewHelper()

    /**
     * Last zaldatro position applied to the map, with (0,0) meaning none yet.
     * atualizaLocalizacaoZaldatro skips (0,0) reports, so the first real report always differs
     * from this value and moves the marker.
     */
    var novaPosicaoZaldatro : LatLng = LatLng(0.0,0.0)

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_detalhes_entrega, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, null)

        iniciar()
    }

    private fun iniciar(){

        // Without an id there is nothing to request, so the map and list setup below are skipped
        // as well.
        if(idEntregaAtual == 0L){
            Toasty.warning(activity!!, "Problemas ao carregar detalhes da entrega", Toast.LENGTH_SHORT).show()
            return
        }

        // Starts the background fetch first; the resets and the map and list setup below run on
        // the main thread right after it.
        carregarDetalhesEntrega(idEntregaAtual)

        // Resetting route and marker state makes the next load redraw the route and recreate the
        // zaldatro marker, which is how iniciar is reused after a review or cancellation.
        rotaExibida = false
        valorProgressoBarra = 0
        markZaldatro = null
        novaPosicaoZaldatro = LatLng(0.0,0.0)

        // The map lives in a child fragment of this layout, so it is looked up in
        // childFragmentManager; the ready map arrives in onMapReady.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment?.getMapAsync(this)

        adapterListaLateral()
        estadoTela()
    }

    private fun estadoTela(){
        // Toggles between the map panel and the details panel so only one is visible at a time,
        // swapping the details and back labels along with them.
        txt_detalhes.setOnClickListener {
            txt_voltar.visibility = View.VISIBLE
            txt_voltar.animation = AnimationUtils.makeInAnimation(context, false)
            txt_detalhes.visibility = View.GONE
            detalhes.visibility = View.VISIBLE
            detalhes.animation = AnimationUtils.makeInAnimation(context, false)
            mapa.visibility = View.GONE
        }

        txt_voltar.setOnClickListener {
            txt_voltar.visibility = View.GONE
            txt_detalhes.visibility = View.VISIBLE
            txt_detalhes.animation = AnimationUtils.makeInAnimation(context, true)
            mapa.visibility = View.VISIBLE
            mapa.animation = AnimationUtils.makeInAnimation(context, true)
            detalhes.visibility = View.GONE
        }
    }

    private fun adapterListaLateral(){
        rv_detalhes_laterais.layoutManager = LinearLayoutManager(activity)

        // The adapter keeps a reference to this same list, so later additions only need
        // notifyDataSetChanged.
        var adapter = DetalhesLateraisAdapter(activity!!, listaImagensLatereias)
        rv_detalhes_laterais.adapter = adapter
    }

    /**
     * Moves the zaldatro marker only for an active delivery with a known position; status id 4 is
     * the concluded state, as the inline note says.
     */
    private fun atualizaLocalizacaoZaldatro(){

        if(entrega.cancelada){
            return
        }

        if(entrega.status.id == 4){ //entrega concluida não tem zaldatro
            return
        }

        // (0,0) is the unset value, so no marker is placed until a real position arrives.
        if(entrega.zaldatroLatLng.equals(LatLng(0.0,0.0))){
            return
        }

        // The zaldatro is only drawn once the route is fixed, and only when his reported position
        // has changed since the last move.
        if(rotaExibida) { //rota fixada
            if(novaPosicaoZaldatro.equals(entrega.zaldatroLatLng)){
                return
            }else{
                novaPosicaoZaldatro = entrega.zaldatroLatLng
                movimentarMark()
            }
        }
    }

    private fun atualizarDadosTabDetalhes(){
        var formatarTexto = FormatarTextHelper()

        // Address rows and side images are rebuilt from scratch on each refresh, so both are
        // emptied first to avoid duplicates.
        if(vb_recebe_resultado_endereco.childCount > 0){
            vb_recebe_resultado_endereco.removeAllViews()
        }

        if(listaImagensLatereias.size > 0){
            listaImagensLatereias.clear()
        }

        txt_progresso_entrega_id.text = "Progresso da entrega #" + entrega.id
        txt_detalhes_id.text = entrega.id.toString()
        txt_detalhes_valor.text = formatarTexto.formatarPtBrSeparadorDecimal(entrega.valor.toString()).toString()

        // The tab shows an abbreviated name, while the more-details dialog below shows the name in
        // full.
        if(entrega.zaldatroNome != ""){
            txt_detalhes_entregador.text = formatarTexto.abreviarTextoFormat(entrega.zaldatroNome)
        }else{
            txt_detalhes_entregador.text = "Sem entregador"
        }

        txt_valor_cobranca_excedida.text = "Em cada um dos locais o zaldatro irá esperar até " + entrega.esperaMinutosSemCobranca + " minutos sem incidencia de cobrança, após esse tempo será cobrado " + entrega.valorMinutosExcedido + " por minuto de espera excedido no local."

        // The listener is reassigned on every refresh and reads entrega only when clicked, so the
        // dialog always shows the latest data.
        txt_detalhes_entrega.setOnClickListener {

            var viewDetalhes = criarView.criarView(R.layout.view_mais_detalhes_entrega, activity!!)
            viewDetalhes.txt_detalhes_id.text = entrega.id.toString()
            viewDetalhes.txt_detalhes_data_inclusao.text = dataEntregaAtual +" - "+ horaEntregaAtual
            viewDetalhes.txt_detalhes_servico.text = formatarTexto.primeiraLetraMaiusculaFormat(entrega.retornarDescricaoTipoServico())
            viewDetalhes.txt_detalhes_necessidade.text = formatarTexto.primeiraLetraMaiusculaFormat(entrega.necessidade)
            viewDetalhes.txt_detalhes_cidade.text = entrega.cidade.nome
            viewDetalhes.txt_detalhes_pagamento.text = formatarTexto.primeiraLetraMaiusculaFormat(entrega.retornarDescricaoFormaPagamento(true))
            viewDetalhes.txt_detalhes_centro_custo.text = formatarTexto.primeiraLetraMaiusculaFormat(entrega.centroCusto.descricao)
            // cobrarEm is used as an index into enderecos, so it must lie between 0 and size - 1.
            viewDetalhes.txt_detalhes_cobrar_em.text = entrega.enderecos.get(entrega.cobrarEm).rua
            viewDetalhes.txt_detalhes_distancia.text = formatarTexto.formatarPtBrSeparadorDecimal(formatarTexto.decimalFormat(entrega.distancia)) + "KM"

            if(entrega.zaldatroTelefone != ""){
                viewDetalhes.rl_telefone_zaldatro.visibility = View.VISIBLE
                viewDetalhes.txt_zaldatro_telefone_valor.text = entrega.zaldatroTelefone
            }

            viewDetalhes.txt_detalhes_valor.text = formatarTexto.formatarPtBrSeparadorDecimal(entrega.valor.toString()).toString()
            viewDetalhes.txt_detalhes_data_agendamento.text = "No dia " +entrega.dataAgendamento

            if(entrega.zaldatroNome != ""){
                viewDetalhes.txt_detalhes_entregador.text = entrega.zaldatroNome
            }else{
                viewDetalhes.txt_detalhes_entregador.text = "Sem entregador"
            }

            // When a photo URL exists, the placeholder icon is hidden and the photo is downloaded
            // into its place at size 150.
            if(entrega.zaldatroURL != ""){
                viewDetalhes.img_responsavel_entrega.visibility = View.GONE
                viewDetalhes.img_visualizar_foto_zaldatro_detalhes.visibility = View.VISIBLE
                var downloadImage = DownloadImageTask(viewDetalhes.img_visualizar_foto_zaldatro_detalhes, 150)
                downloadImage.execute(entrega.zaldatroURL)
            }

            if(entrega.centroCusto.descricao == ""){
                viewDetalhes.vb_centro_custo.visibility = View.GONE
            }

            // The charge-at address only matters for cash payment, and the schedule row only for
            // scheduled deliveries, so each row is hidden otherwise.
            if(entrega.formaPagamento != "DINHEIRO"){
                viewDetalhes.vb_cobrar_em.visibility = View.GONE
            }

            if(entrega.necessidade != "AGENDAMENTO") {
                viewDetalhes.vb_agendamento.visibility = View.GONE
            }

            criarView.criarAlertDialog(viewDetalhes, true, activity!!)
        }

        // Address labels are letters counted from char code 65: index 0 gives A and index 2 gives
        // C, which matches the order of the map pin icons.
        var c = 65 //char A, 97 minuscula..
        for(i in 0..entrega.enderecos.size - 1) {
            var endereco = entrega.enderecos.get(i)
            var viewEndereco = criarView.criarView(R.layout.view_enderecos, activity!!)
            var letra = (c + i).toChar()
            vb_recebe_resultado_endereco.addView(viewEndereco)

            viewEndereco.txt_id_tag_endereco.text = letra.toString()

            val responsavel_nome =  endereco.responsavelNome
            val responsavel_telefone = endereco.responsavelTelefone

            // On arrival the row shows the green pin, the arrival date and the waiting time
            // formatted by secondsToString; on conclusion it shows the done icon and the finish
            // date.
            if(endereco.protocolo.chegouNoLocal){
                var tempoEspera = endereco.protocolo.tempoEspera
                viewEndereco.img_chegada.setImageDrawable(resources.getDrawable(R.drawable.ic_green_pin))
                viewEndereco.txt_valor_chegada.text = endereco.protocolo.dataChegada
                viewEndereco.txt_valor_espera.text = formatarTexto.secondsToString(tempoEspera)
            }

            if(endereco.protocolo.concluido){
                viewEndereco.img_conclusao.setImageDrawable(resources.getDrawable(R.drawable.ic_action_done))
                viewEndereco.txt_valor_conclusao.text = endereco.protocolo.dataFinalizacao
            }

            // Adds this address's signature and extra photos to the side list; on the last index
            // this call also refreshes the adapter.
            adicionarImagensAcompanhamentoLateral(i)
            adicionarFotoZaldatro()

            // Each address row opens its own dialog; letra and endereco are captured per
            // iteration, so each dialog shows its own address.
            viewEndereco.txt_detalhes_endereco.setOnClickListener {
                var viewDetalheEndereco = criarView.criarView(R.layout.view_detalhes_do_endereco, activity!!)
                criarView.criarAlertDialog(viewDetalheEndereco, true, activity!!)

                viewDetalheEndereco.txt_tag_endereco.text  = "Endereço ("+letra+")"
                viewDetalheEndereco.txt_titulo_endereco_endereco.text = endereco.rua +", "+ endereco.num

                var responsavelNome = ""
                var responsavelTelefone = ""

                // Name and phone are joined as "name - phone". With no phone only the name shows,
                // and a missing name becomes "(Não informado)".
                if(responsavel_nome == ""){
                    responsavelNome = "(Não informado)"
                }else{
                    responsavelNome = responsavel_nome
                }

                if(responsavel_telefone == ""){
                    responsavelTelefone = ""
                }else{
                    responsavelTelefone = " - "+endereco.responsavelTelefone
                }

                viewDetalheEndereco.txt_titulo_responsavel_endereco.text = responsavelNome + responsavelTelefone

                if(endereco.comentario == ""){
                    viewDetalheEndereco.txt_comentario_endereco.text = "(Não informado)"
                }else{
                    viewDetalheEndereco.txt_comentario_endereco.text = endereco.comentario
                }

                // A non-empty caminho marks a collected signature, whose image is downloaded into
                // a new row; otherwise the "no signature" text is shown.
                if(endereco.protocolo.caminho != ""){ //assinatura:
                    var viewAssinaturaServico = criarView.criarView(R.layout.view_img_servico, activity!!)
                    viewAssinaturaServico.txt_foto_servico.text = "Assinado às "+ endereco.protocolo.dataAssinatura + ", por " + endereco.protocolo.responsavel + "."
                    var imagemServico = viewAssinaturaServico.findViewById<ImageView>(R.id.img_foto_servico)
                    var urlAssinatura = endereco.protocolo.caminho
                    var downloadImage = DownloadImageTask(imagemServico, 150)
                    downloadImage.execute(urlAssinatura)
                    viewDetalheEndereco.vb_assinatura_servico.addView(viewAssinaturaServico)
                }else{
                    //não encontrou a assinatura:
                    viewDetalheEndereco.txt_assinatura_servico.visibility = View.VISIBLE
                }

                // extras.caminho and extras.data are parallel lists: entry i of each describes the
                // same photo, so data needs at least as many entries as caminho.
                if(endereco.protocolo.extras.caminho.size >= 1){
                    for(i in 0..endereco.protocolo.extras.caminho.size - 1){
                        var imagemURL = endereco.protocolo.extras.caminho.get(i)
                        var imagemData = endereco.protocolo.extras.data.get(i)
                        var viewFotosServico = criarView.criarView(R.layout.view_img_servico, activity!!)
                        var imagemServico = viewFotosServico.findViewById<ImageView>(R.id.img_foto_servico)
                        var textoImagemServico = viewFotosServico.findViewById<TextView>(R.id.txt_foto_servico)
                        // The timestamp is sliced by position: year at 0-4, month at 5-7, day at
                        // 8-10 and hour:minute at 11-16. It is printed as HH:mm of dd/MM/yyyy, and
                        // a string shorter than 16 characters throws.
                        textoImagemServico.text = "Tirada às "+ imagemData.substring(11,16) + " do dia " + imagemData.substring(8,10) + "/" + imagemData.substring(5,7) + "/" + imagemData.substring(0,4) + "."

                        var downloadImage = DownloadImageTask(imagemServico, 150)
                        downloadImage.execute(imagemURL)

                        viewDetalheEndereco.vb_imagens_servico.addView(viewFotosServico)
                    }

                }else{
                    viewDetalheEndereco.txt_titulo_fotos_servico.visibility = View.VISIBLE
                }
            }

            if(i == entrega.enderecos.size - 1) {
                break
            }
        }
    }

    /**
     * Replaces the placeholder icon with the zaldatro's photo when a URL exists; tapping the photo
     * opens a larger copy titled with his name.
     */
    private fun adicionarFotoZaldatro(){

        if(entrega.zaldatroURL == ""){
            return
        }

        img_foto_zaldatro.visibility = View.VISIBLE
        img_responsavel_entrega.visibility = View.GONE

        val downloadImage = DownloadImageTask(img_foto_zaldatro, 150)
        downloadImage.execute(entrega.zaldatroURL)

        img_foto_zaldatro.setOnClickListener {
            val viewDetalhes = criarView.criarView(R.layout.view_visualizar_foto_zaldatro, activity!!)
            viewDetalhes.txt_visualizar_foto_zaldatro.text = entrega.zaldatroNome
            val downloadImage = DownloadImageTask(viewDetalhes.img_visualizar_foto_zaldatro, 150)
            downloadImage.execute(entrega.zaldatroURL)

            criarView.criarAlertDialog(viewDetalhes, true, activity!!)
        }
    }

    /**
     * Appends one address's signature (with responsavel set) and its extra photos (without
     * responsavel) to the side list. abrirPopUpDetalhes later tells the two kinds apart by that
     * empty responsavel.
     */
    private fun adicionarImagensAcompanhamentoLateral(indice:Int){
        var endereco = entrega.enderecos.get(indice)
        var c = 65 //A maiúsculo //97 a
        var letra = (c + indice).toChar()

        //assinatura do protocolo do endereço:
        if(endereco.protocolo.caminho != ""){

            var imagemLateral = ImageLateral()
            imagemLateral.data = endereco.protocolo.dataAssinatura
            imagemLateral.responsavel = endereco.protocolo.responsavel
            imagemLateral.url = endereco.protocolo.caminho
            imagemLateral.tagEndereco = letra.toString()
            listaImagensLatereias.add(imagemLateral)

            // The side list stays hidden until the first image is added to it.
            if(rv_detalhes_laterais.visibility == View.GONE){
                rv_detalhes_laterais.visibility = View.VISIBLE
            }
        }

        //pega as imagens laterais
        if(endereco.protocolo.extras.caminho.size >= 1){
            for(i in 0..endereco.protocolo.extras.caminho.size - 1){
                var imagemURL = endereco.protocolo.extras.caminho.get(i)
                var imagemData = endereco.protocolo.extras.data.get(i)

                var imagemLateral = ImageLateral()
                imagemLateral.url = imagemURL
                imagemLateral.data = imagemData
                imagemLateral.tagEndereco = letra.toString()
                listaImagensLatereias.add(imagemLateral)
            }

            if(rv_detalhes_laterais.visibility == View.GONE){
                rv_detalhes_laterais.visibility = View.VISIBLE
            }
        }

        // The adapter is notified once, after the last address has added its images, rather than
        // once per item.
        if(indice == entrega.enderecos.size - 1){
            val adapter = rv_detalhes_laterais.adapter
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Opens a preview for a side item. An empty responsavel means a captured photo whose timestamp
     * gets sliced; otherwise it is a signature whose data is shown as is.
     */
    fun abrirPopUpDetalhes(imagelateral : ImageLateral){

        val viewAviso = criarView.criarView(R.layout.view_visualizar_imagem_lateral, activity!!)

        if(imagelateral.responsavel == ""){ //é uma imagem recolhida por tracking
            viewAviso.txt_titulo_visualizar_imagem_lateral.text = "Foto capturada no local ("+imagelateral.tagEndereco+")"
            // Same "yyyy-MM-dd HH:mm" layout as the service photos.
            viewAviso.txt_visualizar_imagem_lateral.text = "Capturada às "+ imagelateral.data.substring(11,16) + " do dia " + imagelateral.data.substring(8,10) + "/" + imagelateral.data.substring(5,7) + "/" + imagelateral.data.substring(0,4) + "."

            val downloadImage = DownloadImageTask(viewAviso.img_visualizar_imagem_lateral, 150)
            downloadImage.execute(imagelateral.url)
            criarView.criarAlertDialog(viewAviso, true, activity!!)

        }else{ //é assinatura de protocolo:
            viewAviso.txt_titulo_visualizar_imagem_lateral.text = "Assinatura recolhida no local ("+imagelateral.tagEndereco+")"
            viewAviso.txt_visualizar_imagem_lateral.text = "Assinatura recolhida às "+ imagelateral.data + ", por " + imagelateral.responsavel + "."

            val downloadImage = DownloadImageTask(viewAviso.img_visualizar_imagem_lateral, 150)
            downloadImage.execute(imagelateral.url)
            criarView.criarAlertDialog(viewAviso, true, activity!!)
        }
    }

    /**
     * Runs the section updates in order. atualizaLocalizacaoZaldatro runs last and does nothing
     * until rotaExibida is true, so on early refreshes only the route request advances.
     */
    internal fun atualizarDadosGeral() {
        atualizaDescricaoProgressoEntrega()
        atualizarDadosTabDetalhes()
        atualizarDetalhes()
        atualizarProgressBar()
        configurarCardCancelamentoEntrega()
        listarEnderecosRota()
        atualizaLocalizacaoZaldatro()
    }

    /**
     * Picks which header icons show for each state. Cancellation is checked first, so it wins over
     * any status id; status 4 also offers a review when no testimonial exists.
     */
    private fun atualizarDetalhes(){
        if(entrega.cancelada){
            ic_cancelar_entrega.visibility = View.GONE
            ic_tempo_excedido.visibility = View.GONE
        }else if(entrega.status.id == 1){ //pendente
            ic_cancelar_entrega.visibility = View.VISIBLE
            ic_tempo_excedido.visibility = View.GONE
        }else if(entrega.status.id == 2){ //analise
            ic_cancelar_entrega.visibility = View.GONE
            ic_tempo_excedido.visibility = View.GONE
        }else if(entrega.status.id == 3){ //em andamento
            ic_cancelar_entrega.visibility = View.GONE
            ic_tempo_excedido.visibility = View.VISIBLE
        }else if(entrega.status.id == 4){ //ok
            ic_cancelar_entrega.visibility = View.GONE
            ic_tempo_excedido.visibility = View.GONE
            verificaEntregaSemDepoimento()
        }
    }

    private fun atualizaDescricaoProgressoEntrega(){
        txt_progresso_entrega.text = entrega.retornarDescricao(false)
    }

    private fun listarEnderecosRota(){
        // Once the route has been drawn, later refreshes keep it and only move the zaldatro marker.
        if (!rotaExibida) {
            // Rebuilt from the current addresses, so a retry after recarregarRota starts from
            // fresh coordinates.
            listLatitudeLongitude.clear()
            for(a in 0..entrega.enderecos.size - 1){
                var endereco = entrega.enderecos.get(a)
                listLatitudeLongitude.add(endereco.latLng)

                if (a == entrega.enderecos.size - 1) {
                    break
                }
            }
            // Starts the chain at the first pair, from index 0 to index 1.
            verificaEnderecosParaTracarRotaGoogleApi(0)
        }
    }

    /**
     *  se existe duas posicoes para montar uma rota na lista, o código pega elas e envia para a api do google, depois continua a lista ate chegar no final da lista, imitando o efeito de uma estrada com essas coordenadas encontradas.
     *  se não existe, então irá traçar a rota existente e as coordenadas dos endereços.
     */
    internal fun verificaEnderecosParaTracarRotaGoogleApi(index: Int) {
        // Reaching the last index means every pair has been requested. With a single address this
        // is already true at index 0, so the route is fixed without any backend call.
        if (index == listLatitudeLongitude.size - 1) { //última posição já foi calculada atrás:
            rotaExibida = true
            rl_recarregar_rota.visibility = View.GONE
            fixarRotaComEnderecos()
            return
        }

        val latOrigem = listLatitudeLongitude[index]
        val latDestino = listLatitudeLongitude[index + 1]

        // Passes the destination's index along with the pair.
        emviarRotaBackend(latOrigem, latDestino, index + 1)
    }

    /**
     * Shows a retry banner; a tap clears rotaExibida and rebuilds the address list, so the
     * pair-by-pair requests start again from index 0.
     */
    internal fun recarregarRota(){
        rl_recarregar_rota.visibility = View.VISIBLE
        txt_recarregar_rota.text = "Problemas ao carregar sua rota, aperte aqui para recarregar."
        rl_recarregar_rota.setOnClickListener {
            rotaExibida = false
            listarEnderecosRota()
            rl_recarregar_rota.visibility = View.GONE
        }
    }

    /**
     * Fits the camera to all address coordinates with 150 px of padding.
     */
    private fun fixarRotaComEnderecos(){
        val builder = LatLngBounds.Builder()

        for (i in 0..entrega.enderecos.size - 1) {
            var endereco = entrega.enderecos.get(i)
            builder.include(endereco.latLng)

            if(i == entrega.enderecos.size - 1){
                break
            }
        }

        map?.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150))
    }

    /**
     * Does the same fit as fixarRotaComEnderecos with the zaldatro's latest position added, so he
     * stays in view, then glides the marker there.
     */
    private fun fixarRotaComZaldatro(){
        val builder = LatLngBounds.Builder()

        for (i in 0..entrega.enderecos.size - 1) {
            var endereco = entrega.enderecos.get(i)
            builder.include(endereco.latLng)

            if(i == entrega.enderecos.size - 1){
                break
            }
        }

        builder.include(novaPosicaoZaldatro)

        map?.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150))
        // markZaldatro is null if the map was not ready when the marker was added; then nothing
        // moves.
        animaMarkNoMapa(markZaldatro ?: return, novaPosicaoZaldatro, false)
    }

    /**
     * The marker is created once at the new position; later calls reuse it and only animate it.
     */
    private fun movimentarMark() {
        if (markZaldatro == null) {
            markZaldatro = map?.addMarker(MarkerOptions()
                    .position(novaPosicaoZaldatro)
                    .title(entrega.zaldatroNome)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pin_zaldatro))
                    .zIndex(1.0f))
        }
        fixarRotaComZaldatro()
    }

    /**
     * Address i gets the i-th pin, counting from A, so the icons line up with the letters in the
     * address list; the list holds 26 icons.
     */
    private fun addMarkEndereços() {
        var listResourceBitMap = ArrayList<Int>()
        listResourceBitMap.add(R.mipmap.pin_a)
        listResourceBitMap.add(R.mipmap.pin_b)
        listResourceBitMap.add(R.mipmap.pin_c)
        listResourceBitMap.add(R.mipmap.pin_d)
        listResourceBitMap.add(R.mipmap.pin_e)
        listResourceBitMap.add(R.mipmap.pin_f)
        listResourceBitMap.add(R.mipmap.pin_g)
        listResourceBitMap.add(R.mipmap.pin_h)
        listResourceBitMap.add(R.mipmap.pin_i)
        listResourceBitMap.add(R.mipmap.pin_j)
        listResourceBitMap.add(R.mipmap.pin_k)
        listResourceBitMap.add(R.mipmap.pin_l)
        listResourceBitMap.add(R.mipmap.pin_m)
        listResourceBitMap.add(R.mipmap.pin_n)
        listResourceBitMap.add(R.mipmap.pin_o)
        listResourceBitMap.add(R.mipmap.pin_p)
        listResourceBitMap.add(R.mipmap.pin_q)
        listResourceBitMap.add(R.mipmap.pin_r)
        listResourceBitMap.add(R.mipmap.pin_s)
        listResourceBitMap.add(R.mipmap.pin_t)
        listResourceBitMap.add(R.mipmap.pin_u)
        listResourceBitMap.add(R.mipmap.pin_v)
        listResourceBitMap.add(R.mipmap.pin_w)
        listResourceBitMap.add(R.mipmap.pin_x)
        listResourceBitMap.add(R.mipmap.pin_y)
        listResourceBitMap.add(R.mipmap.pin_z)

        for (i in 0..entrega.enderecos.size - 1) {
            val endereco = entrega.enderecos.get(i)

            map?.addMarker(MarkerOptions().position(endereco.latLng).title(endereco.rua).icon(BitmapDescriptorFactory.fromResource(listResourceBitMap.get(i))))

            if(i == entrega.enderecos.size - 1){
                break
            }
        }
    }

    /**
     * An immediate delivery offers cancellation only after 15 minutes in the system, and then
     * replaces the average-wait text; deliveries with any other need offer it right away.
     */
    private fun configurarCardCancelamentoEntrega() {

        txt_tempo_media_espera.text = "Tempo médio para conseguirmos um entregador: "+FormatarTextHelper().converterSegundosEmMinutos(entrega.tempoMedioAlocacaoSeg)

        if(entrega.necessidade == "IMEDIATA"){
            if (entrega.tempoPassadoMin >= 15) { //entrega tem mais de 15 minutos
                txt_cancelar_entrega.visibility = View.VISIBLE
                txt_texto_cancelar_entrega.visibility = View.VISIBLE
                txt_tempo_media_espera.visibility = View.GONE

                vb_texto_cancelar_entrega.visibility = View.GONE
            }
        }else{
            txt_cancelar_entrega.visibility = View.VISIBLE
            txt_texto_cancelar_entrega.visibility = View.VISIBLE
            txt_tempo_media_espera.visibility = View.GONE

            vb_texto_cancelar_entrega.visibility = View.GONE
        }

        // The listener is rebound on each refresh. The confirm button closes the summary dialog
        // before handing the click to CancelamentoCardClickListener.
        txt_cancelar_entrega.setOnClickListener {

            val viewCancelamento = criarView.criarView(R.layout.view_cancelar_entrega, activity!!)
            val alertCancelamentoEntrega = criarView.criarAlertDialog(viewCancelamento, true, activity!!)

            viewCancelamento.txt_entrega_cancelada.setText(entrega.retornarSubDescricao())
            viewCancelamento.txt_moivo_cancelamento.setText(entrega.retornarSubDescricao())
            viewCancelamento.txt_tempo_no_sistema.text = "A entrega está no sistema a " + entrega.tempoPassadoMin + " minutos."

            // A valor of exactly 0.0 is treated as not yet calculated.
            if(entrega.valor == 0.0){
                viewCancelamento.txt_enderecos_valor.setText("O valor da entrega será atualizado assim que o processo de criação for concluido")
            }else{
                viewCancelamento.txt_enderecos_valor.setText(FormatarTextHelper().formatarPtBrSeparadorDecimal(entrega.valor.toString()).toString())
            }
            viewCancelamento.txt_enderecos_quantidade_enderecos.setText(entrega.enderecos.size.toString())
            viewCancelamento.txt_enderecos_distancia.text = entrega.distancia.toString()+"KM"
            viewCancelamento.txt_enderecos_cidade.setText(entrega.cidade.nome)

            viewCancelamento.txt_confirmar_cancelamento.setOnClickListener {
                alertCancelamentoEntrega.dismiss()
                CancelamentoCardClickListener(this).onClick(it)
            }
        }
    }

    /**
     * Moves the marker over 10 seconds, reposting itself every 16 ms on a Handler for the calling
     * thread's looper.
     */
    private fun animaMarkNoMapa(marker: Marker, toPosition: LatLng, hideMarker: Boolean) {
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val duration: Long = 10000

        val interpolator = LinearInterpolator()
        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                // t is the fraction of the 10 s that has elapsed; for example, 5000 ms gives 0.5.
                val t = interpolator.getInterpolation(elapsed.toFloat() / duration)
                // Each frame blends from the marker's current position, not from where it started,
                // so at t = 0.5 it moves halfway from wherever it is toward toPosition; at t = 1
                // the result is exactly toPosition.
                val lng = t * toPosition.longitude + (1 - t) * marker.position.longitude
                val lat = t * toPosition.latitude + (1 - t) * marker.position.latitude
                marker.position = LatLng(lat, lng)

                if (t < 1.0) {
                    handler.postDelayed(this, 16)
                } else {
                    // At the end the marker's visibility follows hideMarker; the call in
                    // fixarRotaComZaldatro passes false, so the marker stays shown.
                    if (null != markZaldatro) {
                        markZaldatro?.isVisible = !hideMarker
                    }
                }
            }
        })
    }

    /**
     * Draws listPolylines as one red 5 px line and then the lettered address pins; like the other
     * map calls, it does nothing while map is null.
     */
    internal fun desenharRota() {
        var polylineOption: PolylineOptions = PolylineOptions()
        polylineOption.width(5.0f)

        for (i in 0..listPolylines.size - 1) {
            polylineOption.add(listPolylines[i])

            if(i == listPolylines.size - 1){
                break
            }
        }
        polylineOption.color(Color.RED)

        map?.addPolyline(polylineOption)
        addMarkEndereços()
    }

    /**
     * Applies the custom style from R.raw.style; until this method runs, map stays null.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap
        map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style))
    }

    private fun emviarRotaBackend(endOrigem: LatLng, endDestino: LatLng, possicao: Int) {
        //não possui internet:
        if(!(activity as HomeActivity).verificaConexao()){
            return
        }

        doAsync(EmviarRotaBackendAsync(this, endOrigem, endDestino, possicao))
    }

    /**
     * Shows the review banner only when the delivery has no depoimento; the banner opens
     * abrirDialogAvaliar.
     */
    fun verificaEntregaSemDepoimento(){
        if(entrega.depoimento == ""){
            rl_avalie_servico.visibility = View.VISIBLE
            txt_avalie_servico.text = "Avalie agora o serviço"
            rl_avalie_servico.setOnClickListener {
                abrirDialogAvaliar()
            }
        }
    }

    fun abrirDialogAvaliar(){
        val viewAvaliar = criarView.criarView(R.layout.view_avaliar_servico_menu, activity!!)
        val alertValiar = criarView.criarAlertDialog(viewAvaliar, true, activity!!)

        // One mutable flag object is passed to both the like and the dislike listeners, so they
        // read and write the same state.
        val animacaoIniciada = Ref.BooleanRef()
        viewAvaliar.img_like.setOnClickListener(AvaliarLikeClickListener(this, animacaoIniciada, viewAvaliar))
        viewAvaliar.img_dislike.setOnClickListener(AvaliarDislikeClickListener(this, animacaoIniciada, viewAvaliar))

        viewAvaliar.txt_confirmar_like.setOnClickListener {
            val textoDepoimento = viewAvaliar.edt_descricao_like.text.toString()
            // validarDepoimento decides both whether the text is accepted and which warning to
            // show.
            val status = DetalhesEntregaHelper.validarDepoimento(textoDepoimento)

            if(status.status){
                enviarDepoimento(idEntregaAtual, "S", textoDepoimento, alertValiar)
            }else{
                Toasty.warning(activity!!, status.mensagem, Toast.LENGTH_SHORT).show()
            }
        }

        viewAvaliar.txt_confirmar_dislike.setOnClickListener {
            val textoDepoimento = viewAvaliar.edt_descricao_dislike.text.toString()
            val status = DetalhesEntregaHelper.validarDepoimento(textoDepoimento)
            val bloquearZaldatro = viewAvaliar.cb_bloquear_zaldatro.isChecked

            // A dislike is sent as "G" when the block box is checked and as "E" when it is not; a
            // like is always sent as "S".
            if(bloquearZaldatro){
                if(status.status){
                    enviarDepoimento(idEntregaAtual, "G", textoDepoimento, alertValiar)
                }else{
                    Toasty.warning(activity!!, status.mensagem, Toast.LENGTH_SHORT).show()
                }
            }else{
                if(status.status){
                    enviarDepoimento(idEntregaAtual, "E", textoDepoimento, alertValiar)
                }else{
                    Toasty.warning(activity!!, status.mensagem, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * executa a requisição enviarDepoimento para o backend
     *
     * @param idEntrega         - entrega para o qual deseja enviar depoimento.
     * @param statusDepoimento  - Status do depoimento: "S"|satisfeito;"E"|Satisfeito, porem o zaldatro foi ineficiente;"G"|Insatisfeito.
     */
    fun enviarDepoimento(idEntrega:Long, statusDepoimento : String, textodepoimento : String, dialogBuilder : AlertDialogBuilder){

        // Returns silently when offline, before any progress dialog is created.
        if(!(activity as HomeActivity).verificaConexao()){
            return
        }

        val builder = criarView.criarProgressDialog(activity!!)

        // Both the review dialog and the progress dialog are passed to EnviarDepoimentoAction
        // together with the status code.
        doAsync(EnviarDepoimentoAction(this, idEntrega, statusDepoimento, textodepoimento, dialogBuilder, builder))
    }

    /**
     * Chooses which bar shows and its target percentage from the status. Cancellation is checked
     * last, so it overrides whatever the status branch set.
     */
    fun atualizarProgressBar(){
        txt_progresso_entrega.text = entrega.retornarDescricao(false)
        pb_progres_geral.visibility = View.VISIBLE
        pb_progres_cancelada.visibility = View.GONE
        pb_progres_finalizada.visibility = View.GONE

        if(entrega.status.id == 1){
            suavizarProgressBar(pb_progres_geral, valorProgressoBarra, 1)
        }else if(entrega.status.id == 2){
            suavizarProgressBar(pb_progres_geral, valorProgressoBarra, 10)
        }else if(entrega.status.id == 3){
            // Uses integer math: with 3 addresses and 1 concluded, 80 / 3 = 26 and 26 * 1 + 20 =
            // 46; with all 3 concluded the result is 98, not 100.
            var porcentagem = 80 / entrega.enderecos.size * entrega.enderecosConcluido + 20
            suavizarProgressBar(pb_progres_geral, valorProgressoBarra, porcentagem)
        }else if(entrega.status.id == 4){
            pb_progres_geral.visibility = View.GONE
            pb_progres_cancelada.visibility = View.GONE
            pb_progres_finalizada.visibility = View.VISIBLE
            suavizarProgressBar(pb_progres_finalizada, valorProgressoBarra, 100)
        }

        if(entrega.cancelada){
            pb_progres_geral.visibility = View.GONE
            pb_progres_cancelada.visibility = View.VISIBLE
            pb_progres_finalizada.visibility = View.GONE
            suavizarProgressBar(pb_progres_cancelada, valorProgressoBarra, 100)
        }
    }

    //suaviza a barra de progresso:
    fun suavizarProgressBar(progressBar: ProgressBar, de:Int, para:Int ){
        // Stored before animating, so the next call starts from this target and the bar moves
        // continuously across refreshes.
        valorProgressoBarra = para
        val anim = ProgressBarAnimation(progressBar, de, para)
        anim.duration = 1000
        progressBar.startAnimation(anim)
    }

    /**
     * Shows the loading indicator and starts CarregarDetalhesEntregaAsync; when offline it returns
     * before touching any views.
     */
    fun carregarDetalhesEntrega(idEntrega : Long){

        //não possui internet:
        if(!(activity as HomeActivity).verificaConexao()){
            return
        }

        pb_loader_detalhes.visibility = View.VISIBLE
        img_check_loader.visibility = View.GONE
        txt_status_atualizado.text = "atualizando dados"

        doAsync(CarregarDetalhesEntregaAsync(this, idEntrega))
    }

    /**
     * HOUR_OF_DAY gives 0-23; CriarEntregaHelper formats it together with the minute.
     */
    internal fun pegarHoraAtual(): String {
        val calendar = Calendar.getInstance()
        val hora = calendar[Calendar.HOUR_OF_DAY]
        val minuto = calendar[Calendar.MINUTE]

        return CriarEntregaHelper.gerarHoraFormatada(hora, minuto )
    }

    /**
     * Follows the same connection check and progress dialog pattern as enviarDepoimento, passing
     * the id string to EfetuarCancelamentoEntregaAsync.
     */
    internal fun efetuarCancelamentoEntrega(id : String) {

        //não possui internet:
        if(!(activity as HomeActivity).verificaConexao()){
            return
        }

        var builder = criarView.criarProgressDialog(activity!!)

        doAsync(EfetuarCancelamentoEntregaAsync(this, id, builder))
    }
}
