package com.zaldatro.cliente

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import org.jetbrains.anko.AlertDialogBuilder

/**
 * Handles the Facebook login result for the no-login popup; only success has an effect: the
 * app's own log-in with that Facebook account.
 */
class EntregaSemLoginFacebookCallback internal constructor(private val activity: HomeActivity, private val entregaSemLoginAlert: AlertDialogBuilder) : FacebookCallback<LoginResult> {
    override fun onSuccess(loginResult: LoginResult) {
        // Closes the popup once login succeeds.
        entregaSemLoginAlert.dismiss()
        activity.efetuarLoginFacebook(loginResult.accessToken.token, loginResult.accessToken.userId)
    }

    override fun onCancel() {

    }

    override fun onError(exception: FacebookException) {

    }
}
