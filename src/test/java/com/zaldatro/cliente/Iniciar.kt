package com.zaldatro.cliente

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start here, not a test: the server stand-in and HomeActivity under Robolectric (the
 * app's host in this project), pointed at that server. What the screen shows is left in
 * target/tela.txt (its visible texts) and target/tela.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Iniciar : TelaTeste() {

    @Test
    fun abrirApp() {
        val activity = iniciar().get()
        val janela = activity.window.decorView
        // Paths are relative to the working directory, so the target folder must already exist
        // there.
        File("target/tela.txt").writeText(textos(janela).joinToString("\n") + "\n")
        // The bitmap takes the laid-out window's size. Real pixels depend on the class's NATIVE
        // graphics mode.
        val imagem = Bitmap.createBitmap(janela.width, janela.height, Bitmap.Config.ARGB_8888)
        janela.draw(Canvas(imagem))
        File("target/tela.png").outputStream().use { imagem.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Servidor em " + System.getProperty("zaldatro.url") + "; tela em target/tela.txt e target/tela.png")
    }
}
