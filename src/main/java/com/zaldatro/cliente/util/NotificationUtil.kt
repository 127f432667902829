/*
 * Posts a notification that opens the given intent's activity when tapped and then dismisses
 * itself.
 */
package com.zaldatro.cliente.util

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.zaldatro.cliente.R

object NotificationUtil {
    fun create(context: Context, id : Int, intent: Intent, titulo : String, mensagem : String) {
        val manager : NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Request code 0 with FLAG_UPDATE_CURRENT means intents that compare equal share one
        // PendingIntent, whose extras are replaced by the latest call.
        val pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        val notification = NotificationCompat.Builder(context)
                .setContentIntent(pIntent)
                .setContentTitle(titulo)
                .setContentText(mensagem).setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build()
        // Reusing an id replaces the earlier notification instead of adding another.
        manager.notify(id, notification)
    }

}
