/*
 * Turns incoming push messages into local notifications that open HomeActivity, passing the
 * message type and, for deliveries, the delivery id as extras. onMessageReceived reads the data
 * payload and picks one of the two notification builders by the TIPO value.
 */
package com.zaldatro.cliente.service

import android.content.Intent
import android.os.Bundle

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zaldatro.cliente.HomeActivity
import com.zaldatro.cliente.util.NotificationUtil

class MyFireBaseMessagingService:  FirebaseMessagingService() {
  override fun onMessageReceived(message: RemoteMessage?) {
    super.onMessageReceived(message)
    val data=message?.data
    // TITULO, MENSAGEM and TIPO must all be present in the payload: a missing key yields null and
    // the cast to String throws.
    val titulo =data?.get("TITULO") as String
    val mensagem =data?.get("MENSAGEM") as String
    val tipo =data?.get("TIPO") as String
    if (tipo=="ENTREGA") {
      // Only ENTREGA messages carry ID_ENTREGA, and its text must parse as a Long, so "42" becomes
      // 42L.
      val idEntrega=data?.get("ID_ENTREGA")?.toLong() as Long
      criarNotificacaoComId(titulo, mensagem, tipo, idEntrega)
    } else {
      criarNotificacao(titulo, mensagem, tipo)
    }
  }
  private fun criarNotificacao(titulo:String,mensagem:String,tipo:String){
    val intent=Intent(this, HomeActivity::class.java)
    val bundle=Bundle()
    bundle.putString("tipoMensagem",tipo)
    intent.putExtras(bundle)
    NotificationUtil.create(this,1,intent,titulo,mensagem)
  }
  private fun criarNotificacaoComId(titulo:String,mensagem:String,tipo:String,idEntrega:Long){
    val intent=Intent(this, HomeActivity::class.java)
    val bundle=Bundle()
    bundle.putString("tipoMensagem",tipo)
    bundle.putLong("IdEntrega",idEntrega)
    intent.putExtras(bundle)
    NotificationUtil.create(this,1,intent,titulo,mensagem)
  }
}
