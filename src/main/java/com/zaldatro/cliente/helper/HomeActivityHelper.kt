/*
 * Decides which screen step numbers are accepted. The main check accepts 0, 1, 2, 3, 5 and 6 and
 * rejects 4 and every other value. The popup check for deliveries without login accepts only 0, 1
 * and 2.
 */
package com.zaldatro.cliente.helper

class HomeActivityHelper {

    companion object {
        fun validarPassoTela(passoTela:Int):Boolean {
            if (passoTela == 0) {
                return true
            } else if (passoTela == 1) {
                return true
            } else if (passoTela == 2) {
                return true
            } else if (passoTela == 3) {
                return true
            } else if (passoTela == 5) {
                return true
            } else if (passoTela == 6) {
                return true
            }

            // Negative steps and steps above 6 also fall through to false here.
            return  false
        }

        fun validarPassoTelaPopUpEntregaSemLogin(passoTela:Int):Boolean {
            if (passoTela == 0) {
                return true
            } else if (passoTela == 1) {
                return true
            } else if (passoTela == 2) {
                return  true
            }

            return false
        }
    }
}
