/*
 * Checks how the services report failures. The calls that need a session are run after the session
 * cookie is cleared. Then every call, with or without session, is run while the server is stopped.
 * confere runs each lambda and compares the list of (status, message) pairs with one identical
 * expected pair per call, so a mismatch shows which call differs.
 */
package com.zaldatro.cliente.service

import com.zaldatro.cliente.domain.Cidade
import com.zaldatro.cliente.domain.Endereco
import com.zaldatro.cliente.domain.Entrega
import com.zaldatro.cliente.domain.ResponseStatus
import org.junit.Assert.assertEquals
import org.junit.Test

class ErrosServicosTest : ServicoTeste() {

    private val comSessao = listOf<() -> ResponseStatus>(
            { ListarEntregasService().listarEntregasApi(ctx, 0).let { l -> ResponseStatus().apply { status = l.status; mensagem = l.mensagem } } },
            { DetalhesEntregaService().detalhesEntregaApi(ctx, 1) },
            { CancelarEntregaService().cancelarEntregaApi(ctx, "1") },
            { DepoimentoService().enviarDepoimentoApi(ctx, "1", "S", "") },
            { CartoesSalvosService().listarCartoesSalvosApi(ctx) },
            { ListarFavoritosService().requisitarFavoritos(ctx, "") },
            { AdicionarCentroDeCustoService().adicionarCentroDeCustoApi(ctx, "X") },
            { CentroDeCustoService().listarCentroDeCustoApi(ctx) },
            { ZaldatroContratoService().listarZaldatroContratoApi(ctx) })

    private val semSessao = listOf<() -> ResponseStatus>(
            { LoginService().efetuarLoginApi(ctx, "a", "b") },
            { CadastroService().efetuarCadastroApi(ctx, "a", "b", "c", "d", "F", "", "", "") },
            { FaceBookService().buscarInfosUsuario(ctx, "a", "b") },
            { PredefinicoesService().carregarPredefinicoesApi(null) },
            { ValidarCodigoTransportadoraService().validarCodigoApi("a") },
            { ListarCidadesService().listarCidadesApi(ctx) },
            { BuscaPorCepService().requisitarCepParaApi(ctx, "1") },
            { CalcularOrcamentoService().requisitarOrcamentoParaApi(ctx, Entrega().apply { cidade = Cidade() }, arrayListOf(Endereco())) },
            { VoucherService().validarVoucherApi(ctx, "a", "2") },
            { RetornarRotaService().retornarRotaService(ctx, 0.0, 0.0, 0.0, 0.0) })

    private fun confere(mensagem: String, chamadas: List<() -> ResponseStatus>) =
            assertEquals(chamadas.map { false to mensagem }, chamadas.map { it().let { r -> r.status to r.mensagem } })

    @Test
    fun semSessaoOServidorRecusa() {
        entrar("cliente@exemplo.com.br", "segredo1")
        // Dropping the shared client's cookies after a good login leaves these calls with no
        // session.
        JsonWebService().clearCookies()
        confere("Sessão expirada, efetue login novamente", comSessao)
    }

    @Test
    fun semRespostaEProblemaDeConexao() {
        val porta = servidor.port()
        servidor.stop()
        try {
            confere("Problemas com a conexão", comSessao + semSessao)
        } finally {
            servidor.start(porta)
        }
    }
}
