package com.zaldatro.cliente.service

import com.zaldatro.cliente.BuildConfig
import com.zaldatro.cliente.domain.Cidade
import com.zaldatro.cliente.domain.Predefinicoes
import com.zaldatro.cliente.domain.RetornoLogin
import com.zaldatro.cliente.domain.UsuarioLoginface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ContaServicosTest : ServicoTeste() {

    private fun login(email: String, senha: String) = LoginService().efetuarLoginApi(ctx, email, senha)

    @Test
    fun loginAbreSessaoEDizSeAContaEDeEmpresa() {
        // A wrong password gives status false with a message, and resultado is not read.
        val falha = login("cliente@exemplo.com.br", "errada")
        assertEquals(false to "E-mail ou senha incorretos", falha.status to falha.mensagem)
        val pessoa = login("cliente@exemplo.com.br", "segredo1").resultado as RetornoLogin
        // A personal account belongs to carrier 1351 and is not a company login.
        assertEquals(false to "1351", pessoa.loginDeContaEmpresa to pessoa.idTransportadora)
        // Listing saved cards needs a session, so its success shows that the login above opened
        // one.
        assertTrue(CartoesSalvosService().listarCartoesSalvosApi(ctx).status)
        assertTrue((login("empresa@exemplo.com.br", "segredo2").resultado as RetornoLogin).loginDeContaEmpresa)
    }

    @Test
    fun facebookDaEmailESenhaQueEntram() {
        // Facebook id 100200300 is linked to the customer account. The lookup returns its e-mail
        // and a password that entrar then uses to log in.
        val usuario = FaceBookService().buscarInfosUsuario(ctx, "token", "100200300").resultado as UsuarioLoginface
        assertEquals("cliente@exemplo.com.br", usuario.email)
        entrar(usuario.email, usuario.senhaRandomica)
        val falha = FaceBookService().buscarInfosUsuario(ctx, "token", "999")
        assertEquals(false to "Nenhuma conta vinculada a este usuário do Facebook", falha.status to falha.mensagem)
    }

    @Test
    fun cadastroCriaContaERecusaEmailRepetido() {
        // Type "C" creates an account that login reports as loginDeContaEmpresa.
        val email = novaConta("C")
        assertTrue((login(email, "senha123").resultado as RetornoLogin).loginDeContaEmpresa)
        val repetido = CadastroService().efetuarCadastroApi(ctx, email, "outra123", "Outro", "1100", "F", "", "", "")
        assertEquals(false to "Este e-mail já está cadastrado", repetido.status to repetido.mensagem)
    }

    @Test
    fun predefinicoesDaTransportadora() {
        val p = PredefinicoesService().carregarPredefinicoesApi(BuildConfig.TRANSPORTADORA).resultado as Predefinicoes
        assertEquals(listOf("sao-paulo", "São Paulo", JsonWebService.urlBase + "/logo/1351.png"), listOf(p.identificador, p.descricao, p.urlLogo))
        assertEquals(listOf(true, true, true, true, false, false), listOf(p.zaldatro, p.mototaxi, p.bicicleta, p.carro, p.van, p.caminhao))
        assertEquals(listOf(true, true, true, true), listOf(p.pagamentoFaturado, p.pagamentoCartao, p.pagamentoDinheiro, p.pagamentoMaquinaCartao))
        assertEquals("Transportadora não encontrada", PredefinicoesService().carregarPredefinicoesApi("0").mensagem)
    }

    @Test
    fun codigoDaTransportadoraDaSeuId() {
        // A valid code returns the carrier id as resultado, the same 1351 the logins report.
        assertEquals("1351", ValidarCodigoTransportadoraService().validarCodigoApi("zaldatro").resultado)
        val falha = ValidarCodigoTransportadoraService().validarCodigoApi("xyz")
        assertFalse(falha.status)
        assertEquals("Código de transportadora inválido", falha.mensagem)
    }

    @Test
    fun cidadesVemOrdenadasPorNome() {
        // Here resultado is an array, not a list.
        val cidades = ListarCidadesService().listarCidadesApi(ctx).resultado as Array<*>
        assertEquals(listOf("Campinas" to "campinas", "Santos" to "santos", "São Paulo" to "sao-paulo"),
                cidades.map { (it as Cidade).nome to it.identificador })
    }
}
