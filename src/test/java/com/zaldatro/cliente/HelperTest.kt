/*
 * Tests the order and card helpers without any screen: validation messages, address parsing, date
 * and text formatting, and the allowed screen steps. Failed validations are compared as a (status,
 * message) pair through falha, so one assertion checks both. The card tests fill fields one at a
 * time. They expect each call to name the first field still missing, and this pins down the order
 * in which the validators check fields.
 */
package com.zaldatro.cliente

import com.google.android.gms.maps.model.LatLng
import com.zaldatro.cliente.domain.Cartao
import com.zaldatro.cliente.domain.Endereco
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.ResponseStatus
import com.zaldatro.cliente.helper.CriarEntregaHelper
import com.zaldatro.cliente.helper.CriarEntregaResultadoHelper
import com.zaldatro.cliente.helper.DetalhesEntregaHelper
import com.zaldatro.cliente.helper.FormatarTextHelper
import com.zaldatro.cliente.helper.HomeActivityHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.ParseException

class HelperTest {

    /**
     * Pairs status with message so a mismatch reports both. The message is compared even on
     * success, because validarIncluirVolta and validarDepoimento return the same text whatever the
     * status.
     */
    private fun falha(r: ResponseStatus) = r.status to r.mensagem

    @Test
    fun novoCartaoChecadoNaOrdem() {
        val e = Entrega()
        // Card fields are checked under this payment form. With DINHEIRO, the same blank card
        // passes at the end of the test.
        e.formaPagamento = "ONLINE_CARTAO_CREDITO"
        // c refers to the card held by e, so the lambdas fill the card that validation reads.
        // After e.cartao is reassigned below, c no longer affects e.
        val c = e.cartao
        val doc = " do cartão de crédito não informado"
        // The cidade message uses neither suffix, so it is written out in full in the list.
        val rel = " relacionado ao cartão de crédito não informado"
        // Each step pairs the message expected while its field and all later ones are blank with
        // the setter that fills that field. The list order is therefore the order in which
        // validarNovaEntrega checks fields.
        val passos = listOf<Pair<String, () -> Unit>>(
            "Informe os dados do novo cartão de crédito ou selecione um cartão já informado" to { c.numeroImpresso = "4111111111111111" },
            "Nome impresso no cartão de crédito não informado" to { c.nomeImpresso = "ANA" },
            "Vencimento$doc" to { c.vencimento = "03/2027" },
            "Código$doc" to { c.codigo = 123 },
            "Cep$doc" to { c.cep = 1001000 },
            "Cpf$doc" to { c.cpf = 11122233344 },
            "Telefone$rel" to { c.telefone = 33334444 },
            "Celular$rel" to { c.celular = 999998888 },
            "Endereco$rel" to { c.endereco = "Rua A" },
            "Numero do endereco$rel" to { c.enderecoNum = 12 },
            "Nome$rel" to { c.nome = "Ana" },
            "DDD de telefone$rel" to { c.ddTelefone = 11 },
            "DDD de celular$rel" to { c.ddCelular = 11 },
            "cidade relacionada ao cartão de crédito não informado" to { c.cidade = "São Paulo" },
            "Uf$rel" to { c.uf = "SP" })
        for ((mensagem, preencher) in passos) {
            // Before each field is filled, validation must fail naming exactly that field. On the
            // third pass the number and printed name are set, so it reports Vencimento.
            assertEquals(false to mensagem, falha(CriarEntregaResultadoHelper.validarNovaEntrega(e)))
            preencher()
        }
        assertTrue(CriarEntregaResultadoHelper.validarNovaEntrega(e).status) // bairro is not checked

        // The card as the order screen builds it, from the dialog's text fields
        e.cartao = CriarEntregaHelper.gerarNovoCartao("5555555555554444", "03/2027", "123", "ANA", "Ana",
            "11122233344", "11", "999998888", "11", "33334444", "Rua A", "12", "01001000", "São Paulo", "SP", "")
        // gerarNovoCartao converts the text fields to numbers, so "01001000" becomes cep 1001000
        // with its leading zero lost. A new card keeps a null id, and descricao combines the brand
        // found for 5555… with the last four digits.
        assertEquals(listOf<Any?>("MASTERCARD ***** 4444", null, 123L, 1001000L, 12L),
            listOf(e.cartao.descricao, e.cartao.id, e.cartao.codigo, e.cartao.cep, e.cartao.enderecoNum))
        assertTrue(CriarEntregaResultadoHelper.validarNovaEntrega(e).status)

        e.cartao = Cartao().also { it.id = 7 } // a saved card is not checked, nor any other payment
        assertTrue(CriarEntregaResultadoHelper.validarNovaEntrega(e).status)
        e.cartao = Cartao()
        e.formaPagamento = "DINHEIRO"
        assertTrue(CriarEntregaResultadoHelper.validarNovaEntrega(e).status)
    }

    /** Filling the fields one by one from the first, each call reports the first blank one. */
    private fun passoDoCartao(mensagens: List<String>, validos: List<String>, validar: (List<String>) -> ResponseStatus) {
        for (i in mensagens.indices)
            // For step i, the first i values are valid and the rest blank. With four fields, i = 2
            // sends number, date, "" and "", and expects the third message.
            assertEquals(false to mensagens[i], falha(validar(validos.take(i) + List(validos.size - i) { "" })))
        // With every field filled, the step succeeds.
        assertTrue(validar(validos).status)
    }

    @Test
    fun tresPassosDoCartao() {
        val tit = " do titular do cartão"
        passoDoCartao(listOf("Preencha o numero do cartão", "Preencha o vencimento do cartão",
            "Preencha o código de verificação do cartão", "Preencha o nome impresso no cartão"),
            listOf("4000000002222", "03/2027", "123", "ANA")) {
            CriarEntregaResultadoHelper.validarDadosCartaoPassoUm(it[0], it[1], it[2], it[3])
        }
        // The length is checked after the blank checks. This 12-digit number fails, while the
        // 13-digit one above passes.
        assertEquals(false to "o numero do cartão precisa ter mais que 13 digitos",
            falha(CriarEntregaResultadoHelper.validarDadosCartaoPassoUm("400000000222", "03/2027", "123", "ANA")))
        passoDoCartao(listOf("Preencha o nome$tit", "Preencha o CPF$tit",
            "Preencha o DDD do telefone$tit", "Preencha o numero do telefone$tit",
            "Preencha o DDD do celular$tit", "Preencha o numero do celular$tit"),
            listOf("Ana", "11122233344", "11", "33334444", "11", "999998888")) {
            CriarEntregaResultadoHelper.validarDadosCartaoPassoDois(it[0], it[1], it[2], it[3], it[4], it[5])
        }
        passoDoCartao(listOf("Preencha o endereço$tit", "Preencha o numero do endereço$tit",
            "Preencha o CEP do endereço$tit", "Preencha a cidade$tit",
            "Preencha o estado$tit", "Preencha o bairro$tit"),
            listOf("Rua A", "12", "01001000", "São Paulo", "SP", "Centro")) {
            // Step three checks bairro, which validarNovaEntrega does not.
            CriarEntregaResultadoHelper.validarDadosCartaoPassoTres(it[0], it[1], it[2], it[3], it[4], it[5])
        }
    }

    @Test
    fun coordenadasZeradasEmQualquerEndereco() {
        // Adds one address per flag: true leaves that address's latLng unset, false gives it a
        // real point.
        fun entrega(vararg zerados: Boolean) = Entrega().also { e ->
            zerados.forEach { z -> e.enderecos.add(Endereco().also { if (!z) it.latLng = LatLng(-23.5, -46.6) }) }
        }
        // An order with no addresses gives false. One unset address among several gives true,
        // whether it comes first or last.
        assertEquals(false, CriarEntregaResultadoHelper.validaLatLngEnderecosZerada(entrega()))
        assertEquals(true, CriarEntregaResultadoHelper.validaLatLngEnderecosZerada(entrega(false, true)))
        assertEquals(true, CriarEntregaResultadoHelper.validaLatLngEnderecosZerada(entrega(true, false)))
    }

    @Test
    fun numeroEResumoDoEndereco() {
        assertEquals("12", CriarEntregaHelper.validaSeTemNumeroNoEndereco("Rua A, 12 - Centro"))
        assertEquals("12", CriarEntregaHelper.validaSeTemNumeroNoEndereco("Rua A, 12-Centro"))
        // A number is picked up only when " - " or "-" follows it, so a number at the end of the
        // text gives null.
        assertNull(CriarEntregaHelper.validaSeTemNumeroNoEndereco("Rua A, 12"))
        assertEquals("Rua A, 12", CriarEntregaHelper.resumeEnderecoCep("Rua A, 12 - Centro"))
        assertEquals("Rua A", CriarEntregaHelper.resumeEnderecoCep("Rua A, Centro"))
        // The summary is cut at " - " when present, otherwise at the comma. With neither, the
        // result is an empty string.
        assertEquals("", CriarEntregaHelper.resumeEnderecoCep("Rua A"))
    }

    @Test
    fun datasHorasEValidade() {
        // Day and month are zero-padded to two digits.
        assertEquals("05/03/2024", CriarEntregaHelper.gerarDataFormatada("5", "3", "2024"))
        assertEquals("09:05", CriarEntregaHelper.gerarHoraFormatada(9, 5))
        assertEquals("03/2027", CriarEntregaHelper.gerarDataDeValidadeCartao(3, 2027))
        // Non-numeric input surfaces as ParseException.
        assertThrows(ParseException::class.java) { CriarEntregaHelper.gerarDataFormatada("dia", "3", "2024") }
    }

    @Test
    fun incluirVoltaPedeOrigemENumero() {
        val mensagem = "Preencha o endereco de origem e numero"
        // Status is true only when both origin and number are given, and the same message comes
        // back either way.
        assertEquals(true to mensagem, falha(CriarEntregaHelper.validarIncluirVolta("Rua A", "12")))
        assertEquals(false to mensagem, falha(CriarEntregaHelper.validarIncluirVolta("Rua A", "")))
        assertEquals(false to mensagem, falha(CriarEntregaHelper.validarIncluirVolta("", "12")))
    }

    @Test
    fun formatacaoDeTexto() {
        val f = FormatarTextHelper()
        // Texts longer than 13 characters are cut to 13 and get "..." added ("Avenida Pauli" has
        // 13). A text of exactly 13 characters comes back unchanged.
        assertEquals("Avenida Pauli...", f.abreviarTextoFormat("Avenida Paulista, 1"))
        assertEquals("Rua das Flore", f.abreviarTextoFormat("Rua das Flore"))
        // The rest of the word is lowercased after the first letter is capitalised, and an empty
        // string stays empty.
        assertEquals(listOf("Maria", "A", ""), listOf("mARIA", "a", "").map { f.primeiraLetraMaiusculaFormat(it) })
        assertEquals("02:05", f.secondsToString(125))
        assertEquals("3,1", f.decimalFormat(3.14))
        assertEquals("12,5", f.formatarPtBrSeparadorDecimal("12.5"))
        // 3725 s is 62 min 5 s: minutes are not split into hours.
        assertEquals("62 min e 5 segundos", f.converterSegundosEmMinutos(3725))
        assertEquals(42L, f.stringToLong("42"))
        assertThrows(NumberFormatException::class.java) { f.stringToLong("") }
    }

    @Test
    fun passosValidosDasTelas() {
        // Steps 0 to 6 are valid except 4. Negative steps, 7 and 8 are rejected.
        assertEquals(listOf(0, 1, 2, 3, 5, 6), (-1..8).filter { HomeActivityHelper.validarPassoTela(it) })
        // The pop-up for orders without login accepts only steps 0 to 2.
        assertEquals(listOf(0, 1, 2), (-1..8).filter { HomeActivityHelper.validarPassoTelaPopUpEntregaSemLogin(it) })
    }

    @Test
    fun depoimentoObrigatorio() {
        assertEquals(false to "campo obrigatório", falha(DetalhesEntregaHelper.validarDepoimento("")))
        assertEquals(true to "campo obrigatório", falha(DetalhesEntregaHelper.validarDepoimento("Ótimo")))
    }
}
