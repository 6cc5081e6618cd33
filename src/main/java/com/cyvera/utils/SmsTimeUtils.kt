package com.cyvera.utils

import android.os.CountDownTimer
import android.widget.TextView

/** Countdown on an SMS send button: disabled with "重新发送(Ns)", then its own text comes back. */
class SmsTimeUtils(private val textView: TextView, @Suppress("UNUSED_PARAMETER") tag: String, private val seconds: Int) {

    private val text = textView.text

    fun startTimer() {
        textView.isEnabled = false
        object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                textView.text = "重新发送(${(millisUntilFinished + 999) / 1000}s)"
            }

            override fun onFinish() {
                textView.text = text
                textView.isEnabled = true
            }
        }.start()
    }
}
