package com.zaldatro.cliente

import android.view.View
import com.zaldatro.cliente.Fragment.CriarEntregaFragment
import com.zaldatro.cliente.service.AppSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeActivityTest : TelaTeste() {

    @Test
    fun iniciaComAsPredefinicoesDoServidorNaTelaDeCriarEntrega() {
        // iniciar returns only once the container holds a fragment, so the checks below do not
        // race the loading.
        val activity = iniciar().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is CriarEntregaFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.txt_efetue_login).visibility)
        assertEquals(listOf("1351", "São Paulo", true, false), listOf(AppSession.transportadora,
                AppSession.cidadeFixaNome, AppSession.servicoMototaxi, AppSession.servicoVan))
        assertTrue(textos(activity.window.decorView).containsAll(listOf("Efetue login", "em São Paulo")))
    }
}
