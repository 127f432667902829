/*
 * Formats text and numbers for display by truncating, capitalizing, rendering seconds as minutes,
 * and using pt-BR decimal commas. No state is shared between methods.
 */
package com.zaldatro.cliente.helper

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class FormatarTextHelper {

    fun abreviarTextoFormat(string:String):String {
        var endereco = string

        // Strings longer than 13 characters keep their first 13 characters plus "...". For
        // example, a 20-character string becomes 16 characters.
        if (string.length > 13) {
            endereco = string.substring(0, 13) + "..."
        }

        return endereco
    }

    fun primeiraLetraMaiusculaFormat(string: String):String {
        var nome = string
        // A one-letter string is just uppercased. Longer strings get an uppercase first letter and
        // a lowercase rest, so "mARIA" becomes "Maria".
        if(!nome.isEmpty() && nome.length == 1) {
            nome = nome.toUpperCase()
        } else if (!nome.isEmpty()) {
            val primeira_letra =  nome.substring(0, 1).toUpperCase()
            val restante = nome.substring(1).toLowerCase()
            nome = primeira_letra + restante
        } else {
            nome = ""
        }

        return nome
    }

    fun secondsToString(t:Int): String {
        // Minutes are not capped at 59, so 3725 gives "62:05".
        val minutos = t / 60
        val segundos = t % 60
        return String.format("%02d:%02d", minutos, segundos)
    }

    fun decimalFormat(valor:Double):String {
        val df = NumberFormat.getNumberInstance(Locale("pt", "BR")) as DecimalFormat
        // "#0.0" gives exactly one decimal place and at least one integer digit, and the pt-BR
        // locale supplies the comma, so 3.14 gives "3,1".
        df.applyPattern("#0.0")
        return df.format(valor)
    }

    fun stringToLong(valor:String):Long {
        // toLong throws NumberFormatException on empty or non-numeric text.
        return valor.toLong();
    }

    fun formatarPtBrSeparadorDecimal(string: String):String {
        // Every dot is replaced, not only the last one.
        return string.replace('.', ',')
    }

    fun converterSegundosEmMinutos(totalSecs:Int): String {
        // Whole hours count as minutes. For example, 3725 gives "62 min e 5 segundos".
        var minutos = totalSecs / 60;
        var segundos = totalSecs % 60;

        return minutos.toString() + " min e " + segundos.toString() + " segundos"
    }
}
