/*
 * Loads the "link" extra in a WebView under a white title bar titled by the "title" extra; the
 * plain WebViewClient keeps followed links inside this WebView instead of handing them to a
 * browser.
 */
package com.cyvera.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cyvera.R
import com.cyvera.base.MyBaseActivity

class WebViewActivity : MyBaseActivity() {

    private var link = ""
    private var webTitle = ""

    override fun getLayoutID(): Int = R.layout.activity_web_view

    override fun getBundleExtras(extras: Bundle?) {
        link = extras?.getString("link") ?: ""
        webTitle = extras?.getString("title") ?: ""
    }

    override fun initView() {
        setWhiteTitle(webTitle)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(link)
    }
}
