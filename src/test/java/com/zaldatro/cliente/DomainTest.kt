/*
 * Plain JUnit checks of the domain classes' derived text and lists: change notes above a value,
 * status and payment descriptions, scheduling and default reset, card brand by number, and a
 * favourite's display text. Each test builds objects directly and sets fields by hand, so no
 * Android runtime is needed.
 */
package com.zaldatro.cliente

import com.zaldatro.cliente.domain.Cartao
import com.zaldatro.cliente.domain.Endereco
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.Favoritos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DomainTest {

    private fun entregaCom(valor: Double) = Entrega().also { it.valor = valor }

    @Test
    fun trocoListaNotasAcimaDoValor() {
        // Only notes strictly above the value are offered: 19.99 starts at 20, 20.0 starts at 30,
        // and 150.0 leaves none.
        assertEquals(listOf<Any>(20, 30, 40, 50, 100, 120, 150), entregaCom(19.99).calcularTroco())
        assertEquals(listOf<Any>(30, 40, 50, 100, 120, 150), entregaCom(20.0).calcularTroco())
        assertEquals(listOf<Any>(40, 50, 100, 120, 150), entregaCom(35.0).calcularTroco())
        assertEquals(listOf<Any>(), entregaCom(150.0).calcularTroco())
    }

    @Test
    fun descricaoDeStatusECancelamento() {
        val e = Entrega()
        fun ambas() = e.retornarDescricao(true) to e.retornarDescricao(false)
        // A fresh delivery with no status id describes nothing in either form.
        assertEquals("" to "", ambas())
        e.status.id = 1
        assertEquals("Aguardando" to "Aguarde enquanto encontramos entregadores na sua região.", ambas())
        e.status.id = 2
        assertEquals("Confirmado" to "Entregador confirmado, aguarde o inicio da corrida.", ambas())
        e.status.id = 4
        assertEquals("Finalizado" to "Serviço finalizado pelo entregador.", ambas())
        e.status.id = 3
        assertEquals("A caminho " to "", ambas())
        e.enderecos = arrayListOf(Endereco(), Endereco(), Endereco())
        e.enderecos[0].andamento = true
        // Stops are lettered by index, so an in-progress stop 0 is "A".
        assertEquals("Entregador a caminho do local A.", e.retornarDescricao(false))
        e.enderecos[2].andamento = true
        e.enderecos[2].protocolo.chegouNoLocal = true
        // With stops 0 and 2 both in progress and stop 2 marked as arrived, the message names C
        // and says it is waiting.
        assertEquals("Zaldatro chegou no local C, está aguardando.", e.retornarDescricao(false))
        e.cancelada = true
        // Cancellation overrides the status id in both forms.
        assertEquals("Cancelado" to "Pedido cancelado.", ambas())
    }

    @Test
    fun descricaoDaFormaDePagamento() {
        val e = Entrega()
        fun ambas(forma: String): Pair<String, String> {
            e.alterarFormaDePagamento(forma, "SIMPLES")
            return e.retornarDescricaoFormaPagamento(true) to e.retornarDescricaoFormaPagamento(false)
        }
        assertEquals("Dinheiro" to "pagamento em dinheiro", ambas("DINHEIRO"))
        // A card payment with no card description shows the "(Informar cartão)" placeholder.
        assertEquals("Via cartão (Informar cartão)" to "pagamento via cartão (Informar cartão)", ambas("ONLINE_CARTAO_CREDITO"))
        e.cartao.descricao = "VISA ***** 1111"
        assertEquals("Via cartão VISA ***** 1111" to "pagamento via cartão VISA ***** 1111", ambas("ONLINE_CARTAO_CREDITO"))
        assertEquals("Faturado" to "pagamento faturado", ambas("FATURADO"))
        e.zaldatro.nome = "Acme"
        assertEquals("Zaldatro contrato (Acme)" to "pagamento via zaldatro contrato (Acme)", ambas("CONTRATO"))
        assertEquals("Máquina de cartão" to "pagamento via máquina de cartão", ambas("MAQUINA_CARTAO"))
        // An unlisted form gives empty text in both forms.
        assertEquals("" to "", ambas("PIX"))
    }

    @Test
    fun agendamentoEPadroes() {
        val e = Entrega()
        e.valor = 30.0
        e.cupom = "X"
        e.cobrarEm = 2
        e.alterarFormaDePagamento("FATURADO", "COMPOSTA")
        e.agendarEntrega("05/03/2024", "09:05")
        assertEquals("agendado 05/03/2024 as 09:05", e.retornarDescricaoNecessidadeServico())
        e.entregaImediata()
        assertEquals("imediato", e.retornarDescricaoNecessidadeServico())
        // Switching to immediate keeps the previous scheduled date and time stored.
        assertEquals("05/03/2024" to "09:05", e.dataAgendamento to e.horaAgendamento)
        e.agendarEntrega("06/03/2024", "10:00")
        e.carregaDadosPadraoesEntrega()
        // The defaults reset nature, payment, need, coupon and cobrarEm, but the value 30.0
        // survives.
        assertEquals(listOf("SIMPLES", "DINHEIRO", "IMEDIATA", "", "0", "30.0"),
            listOf(e.natureza, e.formaPagamento, e.necessidade, e.cupom, "${e.cobrarEm}", "${e.valor}"))
        e.necessidade = ""
        assertEquals("", e.retornarDescricaoNecessidadeServico())
    }

    @Test
    fun bandeiraDoCartaoPorPrefixoETamanho() {
        fun desc(numero: String) = Cartao().also { it.numeroImpresso = numero }.gerarDescricaoCartao()
        // 16-digit and 13-digit numbers starting with 4 are VISA; a 15-digit one starting with 4
        // falls to the generic "CARTAO " label.
        assertEquals("VISA ***** 1111", desc("4111111111111111"))
        assertEquals("VISA ***** 2222", desc("4000000002222"))
        assertEquals("MASTERCARD ***** 4444", desc("5555555555554444"))
        // 15-digit numbers starting with 34 or 37 are AMEX.
        assertEquals("AMEX ***** 0005", desc("340000000000005"))
        assertEquals("AMEX ***** 8431", desc("378282246318431"))
        assertEquals("CARTAO  ***** 1117", desc("6011111111111117"))
        assertEquals("CARTAO  ***** 1111", desc("411111111111111"))
        assertThrows(StringIndexOutOfBoundsException::class.java) { desc("") }
    }


    @Test
    fun textoDoFavorito() {
        val f = Favoritos()
        assertEquals("", f.toString())
        f.rua = "Rua A"
        f.numero = "10"
        f.responsavelNome = "Ana"
        f.responsavelTelefone = "999"
        f.quantidade = 1
        // A quantity of 1 reads "vez"; 0 and 2 read "vezes".
        assertEquals("Rua A, 10\nAna - 999\n(Utilizado 1 vez)", f.toString())
        f.responsavelTelefone = ""
        f.quantidade = 2
        // An empty phone leaves just the name on the second line.
        assertEquals("Rua A, 10\nAna\n(Utilizado 2 vezes)", f.toString())
        f.rua = "R".repeat(30) + "0123456789"
        f.responsavelNome = ""
        f.quantidade = 0
        // A 40-character street is cut to 30 characters plus "...", followed by a space and the
        // number instead of ", "; an empty name shows "(responsável não informado)".
        assertEquals("R".repeat(30) + "... 10\n(responsável não informado)\n(Utilizado 0 vezes)", f.toString())
    }
}
