package com.zaldatro.cliente

import androidx.test.espresso.matcher.ViewMatchers.withId
import com.applitools.eyes.android.espresso.Eyes
import eyesstub.EyesServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.net.URI

/**
 * The Eyes library's example: a visual test of the app's start screen against the Eyes server
 * stand-in. The first run saves the baseline; the second is compared with it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExemploEyesTest : TelaTeste() {

    @Test
    fun telaInicialComoNaBaseline() {
        val eyesServer = EyesServer()
        // Port 0 lets the server take any free port, which port() reads back.
        eyesServer.start(0)
        iniciar()
        val eyes = Eyes()
        eyes.setServerUrl(URI.create("http://127.0.0.1:" + eyesServer.port()))
        eyes.setApiKey("chave-de-exemplo")
        // The same Eyes object is reopened for both rounds, so round two compares against round
        // one's baseline.
        for (vez in 1..2) {
            eyes.open(BuildConfig.APPLICATION_ID, "Tela inicial")
            eyes.checkWindow("Criar entrega")
            eyes.checkRegion(withId(R.id.txt_efetue_login), "Efetue login")
            val resultados = eyes.close(false)
            assertEquals(vez == 1, resultados.isNew)
            // Two matches means both the window and the region checkpoints agreed with the
            // baseline.
            assertTrue(vez == 1 || resultados.matches == 2)
        }
        eyesServer.stop()
    }
}
