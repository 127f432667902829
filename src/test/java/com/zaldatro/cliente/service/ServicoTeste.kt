package com.zaldatro.cliente.service

import android.content.Context
import com.zaldatro.servidor.AppServer
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress

/**
 * Base of the service tests: one server stand-in per sandbox on a free port, set as the app's URL before
 * JsonWebService first reads it. The app's HTTP client (and its session cookie) is shared by all tests.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServicoTeste {

    companion object {
        /**
         * start(0) lets the system pick a free port, read back by port().
         */
        val servidor = AppServer("stubs/server/dados.json").apply { start(0) }
        /**
         * Counts accounts so each gets a distinct e-mail; a repeated one is refused at sign-up.
         */
        private var contas = 0

        init {
            // servidor is declared above, so it is already started when this reads its port.
            System.setProperty("zaldatro.url", "http://" + InetAddress.getLoopbackAddress().hostAddress + ":" + servidor.port())
        }
    }

    val ctx: Context get() = RuntimeEnvironment.getApplication()

    fun entrar(email: String, senha: String) = assertTrue(LoginService().efetuarLoginApi(ctx, email, senha).status)

    /** Signs up a new account of the given type and logs in with it; returns its e-mail. */
    fun novaConta(tipo: String = "F"): String {
        val email = "conta${++contas}@teste.com.br"
        assertTrue(CadastroService().efetuarCadastroApi(ctx, email, "senha123", "Nome", "11999990000", tipo,
                "Empresa", "11222333000181", "São Paulo").status)
        entrar(email, "senha123")
        return email
    }

    /** Places an order with the form ConfirmarEntregaService posts (it needs HomeActivity); returns its id. */
    fun pedido(vararg campos: Pair<String, String>): Long {
        val p = hashMapOf("cidade" to "sao-paulo", "tipo_atendimento" to "SIMPLES", "tipoServico" to "ZALDATRO",
                "forma_pagamento" to "DINHEIRO", "momento_cobranca" to "COLETA", "origem" to "NOVO_APP_ANDROID",
                "endereco1_rua" to "Avenida Paulista", "endereco1_numero" to "1000",
                "endereco1_latitude" to "-23.5614", "endereco1_longitude" to "-46.6559",
                "endereco2_rua" to "Praça da Sé", "endereco2_numero" to "1",
                "endereco2_latitude" to "-23.5503", "endereco2_longitude" to "-46.634")
        // Added after the defaults, so given fields replace them.
        p.putAll(campos)
        // The reply's "entrega" field holds the new order's id.
        return JSONObject(JsonWebService().webPost("confirmarPedido", p)).getLong("entrega")
    }
}
