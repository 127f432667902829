package com.zaldatro.cliente.service

import com.google.firebase.messaging.FirebaseMessagingService

import java.util.HashMap

import org.jetbrains.anko.doAsync

/**
 * Recebe o token que identifica o device no Firebase e o envia ao servidor
 */

class MyFireBaseInstanceIDService: FirebaseMessagingService() {

    /**
     * Called by Firebase whenever the device token is created or rotated, so the server must be
     * told about each new value.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        salvaTokenDevice(token)
    }

    private fun salvaTokenDevice(token: String) {
        // The network call runs off the main thread. Its result is ignored, so a failed upload is
        // not retried here.
        doAsync {
            val service = JsonWebService()
            val map = HashMap<String, String>()

            map["deviceId"] = token

            service.webPost("saveDeviceID", map)
        }
    }

}
