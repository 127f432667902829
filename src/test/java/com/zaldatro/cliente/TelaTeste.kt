package com.zaldatro.cliente

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.zaldatro.cliente.service.ServicoTeste
import org.json.JSONObject
import org.junit.Before
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/**
 * Base of the screen tests: HomeActivity under Robolectric against the server stand-in of
 * ServicoTeste; background work (doAsync) is awaited by running the main looper.
 */
abstract class TelaTeste : ServicoTeste() {

    val token = "token-do-aparelho"

    /** Firebase and Facebook as on a registered phone: initialised from the app's settings, with the device token where
     *  firebase-iid keeps it (and its no-backup mark, without which firebase-iid takes the app for restored and drops the token). */
    @Before
    fun aparelho() {
        // Both are cleared first so that each test starts Firebase afresh and reads the token
        // written below.
        FirebaseApp.clearInstancesForTest()
        FirebaseInstanceId.clearInstancesForTest()
        File(ctx.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        val versao = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode.toString()
        // The entry carries the installed versionCode and the current time, matching the app that
        // reads it.
        ctx.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|" +
                ctx.getString(R.string.gcm_defaultSenderId) + "|*", JSONObject(mapOf("token" to token, "appVersion" to versao,
                "timestamp" to System.currentTimeMillis())).toString()).commit()
        // Firebase is initialised only after the preferences are written, so it finds the stored
        // token.
        FirebaseApp.initializeApp(ctx)
        FacebookSdk.sdkInitialize(ctx)
    }

    fun iniciar(intent: android.content.Intent? = null): ActivityController<HomeActivity> {
        // setup() takes the activity through create, start and resume. The container fragment can
        // appear later, so it is awaited.
        val controlador = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        esperar { controlador.get().supportFragmentManager.findFragmentById(R.id.container) != null }
        return controlador
    }

    /** Runs the main looper until [condicao] holds, for ten seconds at most. */
    fun esperar(condicao: () -> Boolean) {
        val limite = System.currentTimeMillis() + 10_000
        while (true) {
            // idle() runs the tasks already posted to the main looper, including results that
            // doAsync work posts back.
            shadowOf(Looper.getMainLooper()).idle()
            if (condicao()) return
            // fail() throws, which ends the loop. The sleep gives background threads time before
            // the next idle().
            if (System.currentTimeMillis() > limite) fail("a tela não chegou ao estado esperado")
            Thread.sleep(20)
        }
    }

    /** The visible texts under [view], in order. */
    fun textos(view: View): List<String> = when {
        // A hidden view hides its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { textos(view.getChildAt(it)) }
        else -> emptyList()
    }
}
