/*
 * Holds one client order as mutable fields and turns them into Portuguese display text. A
 * calculated quote is copied in with adicionarValoresOrcamentoCalculado and cleared with
 * limparValoresOrcamentoCalculado. agendarEntrega and entregaImediata switch the necessidade code
 * that retornarDescricaoNecessidadeServico reads. The descriptive methods branch on string codes
 * (tipo, necessidade, formaPagamento) and on status.id, and return an empty string for an
 * unrecognized code. carregaDadosPadraoesEntrega restores the cash, immediate-delivery defaults.
 */
package com.zaldatro.cliente.domain

import com.google.android.gms.maps.model.LatLng

/**
 * Orders/Pedidos
 *
 */
class Entrega {
    var id: Long = 0
    var esperaMinutosSemCobranca: Int = 0
    var enderecos: ArrayList<Endereco> = ArrayList() //List of addresses of the order
    var cartao: Cartao = Cartao()
    var zaldatro: Zaldatro = Zaldatro()
    var cidade: Cidade = Cidade()
    var status: Status = Status()
    var centroCusto: CentroCusto = CentroCusto()
    var valor: Double = 0.0 //Total value
    var distancia: Double = 0.0
    var valorMinutosExcedido: String = ""
    var troco: Int = 0 //Exchange intended for cash order
    var dataInclusao: String = ""
    var horaInclusao: String = ""
    var natureza: String = ""
    var tipo: String = "" //TYPE refers to the type of service, zaldatro, concierge, mototaxi
    var necessidade: String = ""   //decide whether to schedule or be delivered immediately
    var formaPagamento: String = ""
    var termino: String = ""
    var zaldatroNome: String = ""
    var zaldatroURL: String = ""
    var zaldatroTelefone: String = ""
    var duracao: String = ""
    var dataAgendamento: String = ""
    var horaAgendamento: String = ""
    var cancelada: Boolean = false
    var cobrarEm: Int = 0
    var tempoPassadoMin: Int = 0
    var tempoMedioAlocacaoSeg: Int = 0
    var depoimento: String = ""
    var enderecosConcluido: Int = 0
    var cupom: String = ""
    var zaldatroLatLng: LatLng = LatLng(0.0, 0.0)

    // ## Metodos
    fun alterarFormaDePagamento(formaDePagamento: String, naturezaPagamento: String) {
        formaPagamento = formaDePagamento
        natureza = naturezaPagamento
    }

    /**
     * Resets payment to cash with SIMPLES nature, makes the order immediate and clears the coupon
     * and cobrarEm; the scheduled date and time are left unchanged.
     */
    fun carregaDadosPadraoesEntrega() {
        natureza = "SIMPLES"
        formaPagamento = "DINHEIRO"
        necessidade = "IMEDIATA"
        cupom = ""
        cobrarEm = 0
    }

    fun setCidadeEntrega(recebeCidade: Cidade) {
        this.cidade = recebeCidade
    }

    fun retornarCidade(apenasIdentificador: Boolean): String {
        return if (apenasIdentificador) {
            cidade.identificador
        } else {
            cidade.nome
        }
    }

    /**
     * Copies a calculated quote into the order; limparValoresOrcamentoCalculado resets exactly
     * these four fields.
     */
    fun adicionarValoresOrcamentoCalculado(valorOrc: Double, distanciaOrc: Double, terminoOrc: String, duracaoOrc: String){
        this.valor = valorOrc
        this.distancia = distanciaOrc
        this.termino = terminoOrc
        this.duracao = duracaoOrc
    }

    fun limparValoresOrcamentoCalculado(){
        this.valor = 0.0
        this.distancia = 0.0
        this.termino = ""
        this.duracao = ""
    }

    /**
     * Storing the date and time and switching necessidade to AGENDAMENTO makes
     * retornarDescricaoNecessidadeServico render "agendado <data> as <hora>".
     */
    fun agendarEntrega(data: String, hora: String) {
        dataAgendamento = data
        horaAgendamento = hora
        necessidade = "AGENDAMENTO"
    }

    /**
     * Only resets necessidade; the stored scheduling date and hour remain but are no longer shown.
     */
    fun entregaImediata() {
        this.necessidade = "IMEDIATA"
    }

    /**
     * Maps the service type code to its Portuguese label; an unrecognized or empty code yields an
     * empty string.
     */
    fun retornarDescricaoTipoServico(): String {
        return when (tipo) {
            "ZALDATRO" -> "Entrega via Zaldatro"
            "MOTOTAXI" -> "Corrida de Mototaxi"
            "CONCIERGE" -> "Concierge"
            "ENTREGA_BICICLETA" -> "Entrega de bicicleta"
            "ENTREGA_CARRO" -> "Entrega com carro"
            "ENTREGA_VAN" -> "Entrega com van"
            "ENTREGA_CAMINHAO" -> "Entrega com caminhão baú"
            else -> ""
        }
    }

    fun retornarDescricaoNecessidadeServico(): String {
        return when (necessidade) {
            "IMEDIATA" -> "imediato"
            "AGENDAMENTO" -> "agendado $dataAgendamento as $horaAgendamento"
            else -> ""
        }
    }

    fun retornarDescricaoCentroCustos(): String {
        // An empty descricao means no cost centre is attached; otherwise the centroCusto object
        // itself is interpolated into the text.
        return if (centroCusto.descricao == "") "sem centro de custo" else "centro de custo '$centroCusto'"
    }

    /**
     * Cancellation is checked before status, so a cancelled order reads as cancelled whatever its
     * status.id. Ids 1 to 4 give waiting, confirmed, on the way and finished, and any other id
     * gives an empty string.
     */
    fun retornarDescricao(resumido: Boolean): String {
        if (cancelada)
            return if (resumido) "Cancelado" else "Pedido cancelado."
        if (status.id == 1)
            return if (resumido) "Aguardando" else "Aguarde enquanto encontramos entregadores na sua região."
        if (status.id == 2)
            return if (resumido) "Confirmado" else "Entregador confirmado, aguarde o inicio da corrida."
        if (status.id == 3) {
            if (resumido)
                return "A caminho "
            else {
                // the last address in progress determines the description
                var descricao = ""
                // Every address is scanned, and each one in progress overwrites descricao, so the
                // last such address wins; if none is in progress, the result is empty.
                for (i in 0..enderecos.size - 1) {
                    if (enderecos.get(i).andamento) {
                        // Turns the address index into a letter: index 0 gives 'A' and index 2
                        // gives 'C'.
                        val c: Char = (65 + i).toChar()
                        if (enderecos.get(i).protocolo.chegouNoLocal) {
                            descricao = "Zaldatro chegou no local " + c + ", está aguardando."
                        } else {
                            descricao = "Entregador a caminho do local " + c + "."
                        }
                    }
                }
                return descricao
            }
        }
        if (status.id == 4)
            return if (resumido) "Finalizado" else "Serviço finalizado pelo entregador."
        return ""
    }

    /**
     * The status as the server describes it ("Cancelado" for a cancelled order).
     */
    fun retornarSubDescricao(): String {
        return status.descricao
    }

    /**
     * When detalhes is true, the result is a short capitalized label; when false, it is a
     * lowercase phrase to embed in a sentence. A card without a description asks the user to
     * supply one.
     */
    fun retornarDescricaoFormaPagamento(detalhes: Boolean): String {
        return if (formaPagamento == "DINHEIRO") {
            if (detalhes) "Dinheiro" else "pagamento em dinheiro"
        } else if (formaPagamento == "ONLINE_CARTAO_CREDITO") {
            if (cartao.descricao == "")
                if (detalhes) "Via cartão (Informar cartão)" else "pagamento via cartão (Informar cartão)"
            else
                if (detalhes) "Via cartão " + cartao.descricao else "pagamento via cartão " + cartao.descricao
        } else if (formaPagamento == "FATURADO") {
            if (detalhes) "Faturado" else "pagamento faturado"
        } else if (formaPagamento == "CONTRATO") {
            if (detalhes) "Zaldatro contrato (" + zaldatro.nome + ")" else "pagamento via zaldatro contrato (" + zaldatro.nome + ")"
        } else if (formaPagamento == "MAQUINA_CARTAO") {
            if (detalhes) "Máquina de cartão" else "pagamento via máquina de cartão"
        } else
            ""
    }

    /**
     * Offers only the note values strictly above the order value as change options: valor 35.0
     * gives [40, 50, 100, 120, 150], valor 20.0 skips 20, and valor 150 or more gives an empty
     * list.
     */
    fun calcularTroco(): ArrayList<Any> {
        val lst: ArrayList<Any> = ArrayList<Any>()
        if (valor < 20)
            lst.add(20)
        if (valor < 30)
            lst.add(30)
        if (valor < 40)
            lst.add(40)
        if (valor < 50)
            lst.add(50)
        if (valor < 100)
            lst.add(100)
        if (valor < 120)
            lst.add(120)
        if (valor < 150)
            lst.add(150)
        return lst
    }
}
