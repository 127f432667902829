package com.zaldatro.cliente.service

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.zaldatro.cliente.domain.CEP
import com.zaldatro.cliente.domain.Cartao
import com.zaldatro.cliente.domain.CentroCusto
import com.zaldatro.cliente.domain.Cidade
import com.zaldatro.cliente.domain.Endereco
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.Favoritos
import com.zaldatro.cliente.domain.Orcamento
import com.zaldatro.cliente.domain.Zaldatro
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class PedidoServicosTest : ServicoTeste() {

    private fun detalhes(id: Long) = DetalhesEntregaService().detalhesEntregaApi(ctx, id).resultado as Entrega

    private fun endereco(rua: String, lat: Double, lng: Double) = Endereco().apply { this.rua = rua; num = "1"; latLng = LatLng(lat, lng) }

    @Test
    fun cepDaRuaCidadeUfECoordenadas() {
        val cep = BuscaPorCepService().requisitarCepParaApi(ctx, "01310-100").resultado as CEP
        assertEquals(listOf("Avenida Paulista", "São Paulo", "SP"), listOf(cep.rua, cep.cidade, cep.uf))
        assertEquals(LatLng(-23.5614, -46.6559), LatLng(cep.latitude, cep.longitude))
        assertEquals("CEP não encontrado", BuscaPorCepService().requisitarCepParaApi(ctx, "99999-999").mensagem)
    }

    @Test
    fun orcamentoCobraDistanciaAgendamentoECupom() {
        val enderecos = arrayListOf(endereco("Avenida Paulista", -23.5614, -46.6559), endereco("Praça da Sé", -23.5503, -46.634))
        // Defaults are loaded first, then the service type and the city, which is matched by
        // identificador.
        val entrega = Entrega().apply { carregaDadosPadraoesEntrega(); tipo = "ZALDATRO"; cidade = Cidade().apply { identificador = "sao-paulo" } }
        fun orcar() = CalcularOrcamentoService().requisitarOrcamentoParaApi(ctx, entrega, enderecos)
        val imediato = orcar().resultado as Orcamento
        assertEquals(2.55, imediato.distancia, 0.05)
        // The immediate price is 8.0 plus 1.9 per km. At 2.55 km that is about 12.85.
        assertEquals(8.0 + 1.9 * imediato.distancia, imediato.valor, 0.01)
        // The estimate is 12 minutes, which gives the 10:12 end time below.
        assertEquals("12", imediato.duracaoEstimada)
        // Tomorrow in São Paulo time, so the schedule is in the future whatever the machine's
        // zone.
        val amanha = LocalDate.now(ZoneId.of("America/Sao_Paulo")).plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        entrega.agendarEntrega(amanha, "10:00")
        entrega.cupom = "BEMVINDO10"
        val agendado = orcar().resultado as Orcamento
        // Scheduling adds 5.0, then the 10% voucher applies: (12.85 + 5.0) × 0.9 ≈ 16.06.
        assertEquals((imediato.valor + 5.0) * 0.9, agendado.valor, 0.02)
        assertEquals("10:12", agendado.horaTermino)
        entrega.tipo = "ENTREGA_VAN"
        // The van service is off for this city, matching van = false in the predefinitions.
        assertEquals("Serviço indisponível nesta cidade", orcar().mensagem)
    }

    @Test
    fun cupomConfereValidade() {
        assertTrue(VoucherService().validarVoucherApi(ctx, "BEMVINDO10", "2").status)
        assertEquals("Cupom expirado", VoucherService().validarVoucherApi(ctx, "NATAL2019", "2").mensagem)
    }

    @Test
    fun rotaVemComoPolilinhaDaOrigemAoDestino() {
        // The route comes as an encoded polyline. Rounding to five decimals, the polyline's
        // precision, recovers the origin and destination exactly.
        val pontos = PolyUtil.decode(RetornarRotaService().retornarRotaService(ctx, -23.5614, -46.6559, -23.5503, -46.634).resultado as String)
        assertEquals(listOf(-23.5614, -46.6559, -23.5503, -46.634),
                listOf(pontos.first().latitude, pontos.first().longitude, pontos.last().latitude, pontos.last().longitude).map { Math.round(it * 1e5) / 1e5 })
        // Latitude 91 is outside −90 to 90.
        val falha = RetornarRotaService().retornarRotaService(ctx, 91.0, 0.0, 0.0, 0.0)
        assertEquals(false to "Coordenadas inválidas", falha.status to falha.mensagem)
    }

    @Test
    fun listaPaginaOsPedidosDoMaisNovoAoMaisAntigo() {
        novaConta()
        // Twelve orders, reversed so the ids run newest first, as the listing returns them.
        val ids = (1..12).map { pedido() }.reversed()
        val pagina1 = ListarEntregasService().listarEntregasApi(ctx, 0)
        assertEquals(ids.take(10), pagina1.lista.map { it.id })
        // A page holds ten. offset is where the next page starts, and hasMore says whether
        // anything is left.
        assertEquals(true to 10, pagina1.hasMore to pagina1.offset)
        val pagina2 = ListarEntregasService().listarEntregasApi(ctx, pagina1.offset)
        assertEquals(ids.drop(10), pagina2.lista.map { it.id })
        assertFalse(pagina2.hasMore)
        assertEquals(listOf("Aguardando", "false"), pagina2.lista[0].let { listOf(it.status.descricao, "${it.cancelada}") })
    }

    @Test
    fun detalhesTrazemEntregadorLocaisProtocoloEStatus() {
        novaConta()
        // Charging at ENTREGA shows as cobrarEm 1 below. Rita becomes the contact of the second
        // address.
        val id = pedido("endereco2_nome" to "Rita", "momento_cobranca" to "ENTREGA")
        // A fixed time makes the protocol's times predictable.
        val as9 = LocalDateTime.of(2024, 5, 10, 9, 0)
        servidor.atribuirEntregador(id, "João", "11977776666", "/fotos/joao.jpg", -23.55, -46.64)
        servidor.registrarChegada(id, 0, as9)
        servidor.adicionarFoto(id, 0, "/fotos/1.jpg", as9.plusMinutes(2))
        servidor.registrarAssinatura(id, 0, "/assinaturas/1.png", "Caio", as9.plusMinutes(4))
        servidor.registrarConclusao(id, 0, as9.plusMinutes(5))
        val e = detalhes(id)
        assertEquals(listOf("Avenida Paulista", "Praça da Sé"), e.enderecos.map { it.rua })
        // andamento is false on the finished first address and true on the second.
        assertEquals(listOf(false, true), e.enderecos.map { it.andamento })
        assertEquals("Rita", e.enderecos[1].responsavelNome)
        val p = e.enderecos[0].protocolo
        // Arrival at 09:00 and finish at 09:05 give tempoEspera 300, the five minutes in seconds.
        // The photo keeps its full timestamp, while the signature shows only its time.
        assertEquals(listOf("09:00", "09:05", "300", "/fotos/1.jpg", "2024-05-10 09:02:00", "/assinaturas/1.png", "09:04", "Caio"),
                listOf(p.dataChegada, p.dataFinalizacao, "${p.tempoEspera}", p.extras.caminho[0], p.extras.data[0], p.caminho, p.dataAssinatura, p.responsavel))
        assertEquals(listOf("João", "11977776666", "3", "São Paulo", "0,50", "1", "1"),
                listOf(e.zaldatroNome, e.zaldatroTelefone, "${e.status.id}", e.cidade.nome, e.valorMinutosExcedido, "${e.cobrarEm}", "${e.enderecosConcluido}"))
        // The courier's position is the one passed to atribuirEntregador.
        assertEquals(LatLng(-23.55, -46.64), e.zaldatroLatLng)
    }

    @Test
    fun cancelamentoMarcaOPedido() {
        novaConta()
        val id = pedido()
        assertTrue(CancelarEntregaService().cancelarEntregaApi(ctx, "$id").status)
        assertTrue(detalhes(id).cancelada)
    }

    @Test
    fun avaliacaoFicaNoPedidoFinalizado() {
        novaConta()
        val id = pedido()
        // The server marks the order status 4 before the rating is sent.
        servidor.definirStatus(id, 4)
        assertTrue(DepoimentoService().enviarDepoimentoApi(ctx, "$id", "E", "Muito rápido").status)
        assertEquals("Muito rápido", detalhes(id).depoimento)
    }

    @Test
    fun cartaoDoPedidoFicaSalvoMascarado() {
        novaConta()
        // The card data sent with the order is saved under the account, masked to brand and last
        // four digits.
        pedido("forma_pagamento" to "ONLINE_CARTAO_CREDITO", "ccNumero" to "4111111111111111", "ccVenc" to "03/2030", "ccNomeImpresso" to "ANA")
        val cartoes = CartoesSalvosService().listarCartoesSalvosApi(ctx).resultado as List<*>
        assertEquals(listOf("VISA ***** 1111"), cartoes.map { (it as Cartao).descricao })
        // A positive id marks it as a saved card, which validarNovaEntrega does not check.
        assertTrue((cartoes[0] as Cartao).id!! > 0)
    }

    @Test
    fun favoritosContamOUsoEFiltram() {
        novaConta()
        pedido()
        pedido("endereco2_rua" to "Rua Augusta", "endereco2_numero" to "200")
        fun favoritos(filtro: String) = (ListarFavoritosService().requisitarFavoritos(ctx, filtro).resultado as List<*>).map { (it as Favoritos).rua to it.quantidade }
        // Avenida Paulista is the origin of both orders, so it counts 2. The filter "augusta"
        // matches "Rua Augusta" regardless of case.
        assertEquals(listOf("Avenida Paulista" to 2, "Praça da Sé" to 1, "Rua Augusta" to 1), favoritos(""))
        assertEquals(listOf("Rua Augusta" to 1), favoritos("augusta"))
    }

    @Test
    fun centroDeCustosCadastradoEListado() {
        novaConta("C")
        // These cost-centre calls run on an account created with type "C".
        assertTrue(AdicionarCentroDeCustoService().adicionarCentroDeCustoApi(ctx, "Marketing").status)
        val centros = CentroDeCustoService().listarCentroDeCustoApi(ctx).resultado as List<*>
        assertEquals(listOf("Marketing"), centros.map { (it as CentroCusto).descricao })
        assertTrue((centros[0] as CentroCusto).id > 0)
    }

    @Test
    fun motoboysDeContratoDaTransportadora() {
        novaConta("C")
        val motoboys = ZaldatroContratoService().listarZaldatroContratoApi(ctx).resultado as List<*>
        assertEquals(listOf(Triple("501", "Carlos Menezes", "carlos.menezes@exemplo.com.br"), Triple("502", "Paula Ribeiro", "paula.ribeiro@exemplo.com.br")),
                motoboys.map { (it as Zaldatro).let { z -> Triple(z.id, z.nome, z.email) } })
    }
}
