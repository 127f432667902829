/*
 * Shows a read-only summary of a filled-in Entrega and submits it. When the view is created,
 * configurarResumo adds one detail row per field to vb_resumo_entrega through adicionarDetalhes,
 * and one card per address to vb_recebe_resultado_endereco. confirmarEntrega checks connectivity
 * and local validation, then hands the submission to ConfirmarEntregaAction through doAsync. The
 * entrega field must be set before the view is created, because the summary reads it only once.
 */
package com.zaldatro.cliente.Fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.R
import com.zaldatro.cliente.domain.Endereco
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.helper.CriarEntregaResultadoHelper
import com.zaldatro.cliente.helper.CriarViewHelper
import com.zaldatro.cliente.helper.FormatarTextHelper
import es.dmoral.toasty.Toasty
import org.jetbrains.anko.doAsync

class CriarEntregaResultadoFragment : Fragment() {

    /**
     * Read once by configurarResumo; after a successful confirmation ConfirmarEntregaUiRunnable
     * writes the server id into it.
     */
    var entrega = Entrega()

    val criarView = CriarViewHelper()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_criar_entrega_resumo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, null)

        configurarResumo()
    }

    @SuppressLint("SetTextI18n")
    private fun configurarResumo() {
        val formatar = FormatarTextHelper()

        adicionarDetalhes("Cidade:", entrega.cidade.nome, R.drawable.ic_city_transp)

        adicionarDetalhes(
            "Tipo:",
            formatar.primeiraLetraMaiusculaFormat(entrega.retornarDescricaoTipoServico()),
            R.drawable.ic_work_transp
        )

        // Stays null unless the user is logged in, belongs to a company and has a non-empty cost
        // centre description; the hide step further down checks for that null.
        var resultadoItemCentroCusto: View? = null
        if ((activity as HomeActivity).logado)
            if (entrega.centroCusto.descricao != "") {
                if ((activity as HomeActivity).empresa)
                    resultadoItemCentroCusto = adicionarDetalhes(
                        "Centro de custo",
                        formatar.primeiraLetraMaiusculaFormat(entrega.centroCusto.descricao),
                        R.drawable.ic_description_transp
                    )
            }
        adicionarDetalhes(
            "Necessidade:",
            formatar.primeiraLetraMaiusculaFormat(entrega.necessidade),
            R.drawable.ic_clock_transp
        )

        // Only scheduled requests get a Data row, showing horaAgendamento and dataAgendamento
        // joined by " - ".
        if (entrega.necessidade == "AGENDAMENTO")
            adicionarDetalhes(
                "Data:",
                "${entrega.horaAgendamento} - ${entrega.dataAgendamento}",
                R.drawable.ic_date_transp
            )

        // The row is kept so its value text can be replaced below for online card payments.
        val resultadoItemPagamento = adicionarDetalhes(
            "Pagamento:",
            entrega.retornarDescricaoFormaPagamento(true),
            R.drawable.ic_payment_transp
        )

        val resultadoItemCobrarEm: View

        // A cobrarEm of 0 picks the first address's street, and any other value picks the second,
        // so the non-zero case needs at least two entries in enderecos.
        resultadoItemCobrarEm =
            if (entrega.cobrarEm == 0)
                adicionarDetalhes(
                    "Cobrar em:",
                    entrega.enderecos[0].rua,
                    R.drawable.ic_pin_transp
                )
            else
                adicionarDetalhes(
                    "Cobrar em:",
                    entrega.enderecos[1].rua,
                    R.drawable.ic_pin_transp
                )

        // The charge-location row is always added but stays visible only for cash payments.
        if (entrega.formaPagamento != "DINHEIRO")
            resultadoItemCobrarEm.visibility = View.GONE

        if (entrega.formaPagamento == "ONLINE_CARTAO_CREDITO")
            resultadoItemPagamento.findViewById<TextView>(R.id.txt_detalhes_valor).text =
                "Cartao de crédito"

        // The placeholder description counts as no cost centre, so that row is hidden.
        if (entrega.centroCusto.descricao == "Selecione o centro de custo" && resultadoItemCentroCusto != null)
            resultadoItemCentroCusto.visibility = View.GONE
        // Addresses are rendered in list order; an empty list adds no cards.
        for (i in 0..entrega.enderecos.size - 1) {
            val resultadoItemEndereco =
                criarView.criarView(R.layout.view_endereco_resultado, activity!!)

            requireView().findViewById<LinearLayout>(R.id.vb_recebe_resultado_endereco)!!
                .addView(resultadoItemEndereco)

            // Tag each address with a letter: A, B, C...
            resultadoItemEndereco.findViewById<TextView>(R.id.txt_id_tag_resumo_endereco).text =
                (i + 65).toChar().toString()
            resultadoItemEndereco.findViewById<TextView>(R.id.txt_endereco).text =
                "${entrega.enderecos[i].rua}, ${entrega.enderecos[i].num}"

            // An empty name falls back to "(Não informado)", but only when there is no phone
            // either.
            var responsavel =
                if (entrega.enderecos[i].responsavelNome != "")
                    entrega.enderecos[i].responsavelNome
                else
                    "(Não informado)"

            // When a phone exists the text becomes "name - phone" using the raw name, so a name of
            // Ana with phone 123 shows "Ana - 123".
            if (entrega.enderecos[i].responsavelTelefone != "")
                responsavel =
                    "${entrega.enderecos[i].responsavelNome} - ${entrega.enderecos[i].responsavelTelefone}"

            resultadoItemEndereco.findViewById<TextView>(R.id.txt_responsavel).text =
                responsavel


            // An empty comment shows the same "(Não informado)" placeholder.
            if (entrega.enderecos[i].comentario != "")
                resultadoItemEndereco.findViewById<TextView>(R.id.txt_instrucoes).text =
                    entrega.enderecos[i].comentario
            else
                resultadoItemEndereco.findViewById<TextView>(R.id.txt_instrucoes).text =
                    "(Não informado)"

        }
    }

    /**
     * Inflates a view_detalhes row, appends it to vb_resumo_entrega and fills in the title, value
     * and icon. It returns the row so callers can hide it or change its text later. requireView
     * means it can only run after the fragment view exists.
     */
    private fun adicionarDetalhes(titulo: String, valor: String, drawable: Int): View {
        val resultadoItemDetalhe = criarView.criarView(R.layout.view_detalhes, activity!!)

        requireView().findViewById<LinearLayout>(R.id.vb_resumo_entrega)
            .addView(resultadoItemDetalhe)

        resultadoItemDetalhe.findViewById<TextView>(R.id.txt_titulo_valor).text = titulo
        resultadoItemDetalhe.findViewById<TextView>(R.id.txt_detalhes_valor).text = valor
        resultadoItemDetalhe.findViewById<ImageView>(R.id.img_valor_entrega)
            .setImageDrawable(resources.getDrawable(drawable))

        return resultadoItemDetalhe
    }

    /**
     * Returns silently when HomeActivity reports no connection. It shows a warning toast when
     * validarNovaEntrega fails or when validaLatLngEnderecosZerada returns true, and starts the
     * background confirmation only after both checks pass.
     */
    fun confirmarEntrega() {
        if (!(activity as HomeActivity).verificaConexao())
            return

        val response = CriarEntregaResultadoHelper.validarNovaEntrega(entrega)

        if (!response.status) {
            Toasty.warning(activity!!, response.mensagem, Toasty.LENGTH_SHORT).show()
            return
        }

        if (CriarEntregaResultadoHelper.validaLatLngEnderecosZerada(entrega)) {
            Toasty.warning(
                activity!!,
                "Houve um erro inesperado com os endereços fornecidos",
                Toasty.LENGTH_LONG
            ).show()
            return
        }

        // The progress dialog is created here on the UI thread; ConfirmarEntregaAction dismisses
        // it once the request returns.
        doAsync(ConfirmarEntregaAction(this, criarView.criarProgressDialog(activity!!)))
    }
}
