/*
 * Sends the device token to the saveDeviceID endpoint as deviceId, as an Anko async body, and
 * ignores the server's reply.
 */
package com.zaldatro.cliente

import com.zaldatro.cliente.service.JsonWebService
import org.jetbrains.anko.AnkoAsyncContext

internal class SalvaTokenDeviceAction(private val token: String) : Function1<AnkoAsyncContext<HomeActivity>, Unit> {

    override fun invoke(activityAnkoAsyncContext: AnkoAsyncContext<HomeActivity>) {

        val service = JsonWebService()

        val params = HashMap<String, String>()
        params["deviceId"] = token

        service.webPost("saveDeviceID", params)
    }
}
