/*
 * Shows an about screen with the app's version name and two rows that open WebViewActivity on
 * fixed pages, passing a link and a title as extras. The version label is also a hidden trigger: a
 * tap counter kept in num makes every third tap show a toast naming a server environment.
 */
package com.cyvera.activity

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.wsg.base.ext.click
import com.wsg.base.ext.putExtras
import com.wsg.base.ext.showToast
import com.cyvera.R
import com.cyvera.base.MyBaseActivity

class AboutAppActivity : MyBaseActivity(){

    /**
     * Tap count for the version label. It only grows and lasts as long as this activity instance,
     * so taps 3, 6, 9 and so on show the toast.
     */
    private var num = 0

    override fun getLayoutID(): Int =  R.layout.activity_about_app

    override fun initView() {
        setWhiteTitle("关于智运司机端")
    }

    override fun initData() {
        // The version name is read from the installed package through AppUtils and prefixed with
        // "v", so 1.2.0 shows as v1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "v${AppUtils.getAppVersionName()}"
    }

    override fun initViewModel() {

    }

    override fun initListener() {
        // Each row passes its page address under "link" and its heading under "title", the two
        // extras WebViewActivity is given here.
        findViewById<RelativeLayout>(R.id.privacy_policy).click {
            startActivity(
                Intent(this, WebViewActivity::class.java).putExtras(
                    "link" to "https://www.app-host.example/static/yinsi",
                    "title" to "隐私政策"
                )
            )
        }
        findViewById<RelativeLayout>(R.id.service_protocol).click {
            startActivity(
                Intent(this, WebViewActivity::class.java).putExtras(
                    "link" to "https://www.app-host.example/zysj/static/protocol.html",
                    "title" to "服务协议"
                )
            )
        }
        // every third tap shows which server environment is in use
        findViewById<TextView>(R.id.tv_version).setOnClickListener {
            num+=1
            if (num.rem(3) == 0){
                // The label is chosen by matching the fixed base address against two known server
                // addresses; any other address falls through to the last branch.
                when {
                    "https://www.app-host.example/zysj/" == "http://www.app-host.example:8011/" -> {
                        showToast("线上测试")
                    }
                    "https://www.app-host.example/zysj/" == "http://203.0.113.20:8089/" -> {
                        showToast("线上正式")
                    }
                    else -> {
                        showToast("本地测试")
                    }
                }
            }
        }

    }

    override fun getBundleExtras(extras: Bundle?) {

    }

}
