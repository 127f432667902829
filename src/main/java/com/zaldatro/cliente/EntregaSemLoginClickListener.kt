package com.zaldatro.cliente

import android.view.View

class EntregaSemLoginClickListener(private val handler: EntregaSemLoginHandler) : View.OnClickListener {
    override fun onClick(view: View) {
        handler.activity.estadoPopUpEntregaSemLogin(handler.entregaSemloginView, handler.activity.ESTADO_POPUP_LOGAR)
    }
}
