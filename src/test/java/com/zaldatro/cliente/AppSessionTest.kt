/*
 * Checks that AppSession's fields survive a write to disk and a read back, and that clearing
 * restores the defaults. The save goes through an activity and the load through the application
 * context, and the asserts show both reach the same stored values.
 */
package com.zaldatro.cliente

import android.app.Activity
import com.zaldatro.cliente.service.AppSession
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSessionTest {

    /**
     * The seven text fields, in a fixed order so two snapshots compare as lists.
     */
    private fun textos() = listOf(AppSession.usuarioId, AppSession.usuarioSenha, AppSession.transportadora,
        AppSession.cidadeNome, AppSession.cidadeIdentificador, AppSession.cidadeFixaNome, AppSession.cidadeFixaIdentificador)

    /**
     * The eleven service and payment flags; servicoZaldatro comes first and is the only one whose
     * default is true.
     */
    private fun opcoes() = listOf(AppSession.servicoZaldatro, AppSession.servicoMototaxi, AppSession.servicoConcierge,
        AppSession.servicoBicicleta, AppSession.servicoCarro, AppSession.servicoVan, AppSession.servicoCaminhao,
        AppSession.pagamentoFaturado, AppSession.pagamentoCartao, AppSession.pagamentoDinheiro, AppSession.pagamentoMaquinaCartao)

    @Test
    fun sessaoSalvaPelaTelaLidaPeloAplicativo() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val contexto = RuntimeEnvironment.getApplication()
        AppSession.usuarioId = "7"; AppSession.usuarioSenha = "s"; AppSession.transportadora = "T1"
        AppSession.cidadeNome = "Campinas"; AppSession.cidadeIdentificador = "cps"
        AppSession.cidadeFixaNome = "Santos"; AppSession.cidadeFixaIdentificador = "sts"
        AppSession.servicoZaldatro = false; AppSession.servicoMototaxi = true; AppSession.servicoConcierge = false
        AppSession.servicoBicicleta = true; AppSession.servicoCarro = false; AppSession.servicoVan = true
        AppSession.servicoCaminhao = false; AppSession.pagamentoFaturado = true; AppSession.pagamentoCartao = false
        AppSession.pagamentoDinheiro = true; AppSession.pagamentoMaquinaCartao = true
        val textos = textos()
        val opcoes = opcoes()
        AppSession.armazenarSessaoEmDisco(activity)
        // Nulling two fields after the save proves the load restores them from disk rather than
        // leaving memory as it was.
        AppSession.usuarioId = null
        AppSession.servicoMototaxi = null
        AppSession.carregarSessaoSalvaEmDisco(contexto)
        assertEquals(textos, textos())
        assertEquals(opcoes, opcoes())

        AppSession.limparDadosSessao(activity) // back to the defaults
        AppSession.carregarSessaoSalvaEmDisco(contexto)
        // After clearing, every text reads back null, and the flags read back true followed by ten
        // false.
        assertEquals(List(7) { null }, textos())
        assertEquals(listOf(true) + List(10) { false }, opcoes())
    }
}
