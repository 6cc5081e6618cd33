/*
 * A white-titled certification status screen: initData attaches
 * CertificationStatusLoadingObserver, given this activity for both arguments, to the user view
 * model's certification result, then starts that request.
 */
package com.cyvera.activity

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.cyvera.R
import com.cyvera.base.MyBaseActivity
import com.cyvera.viewModel.UserViewModel

class CertificationStatusActivity : MyBaseActivity() {

    private lateinit var viewModel: UserViewModel

    override fun getLayoutID(): Int = R.layout.activity_certification_status

    override fun getBundleExtras(extras: Bundle?) {}

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun initView() {
        setWhiteTitle("认证状态")
    }

    override fun initData() {
        // viewModel is lateinit, so initViewModel must have run before this; the observer is
        // attached before the request so it receives that request's states.
        viewModel.selectUserCertificationData.observe(this, CertificationStatusLoadingObserver(this, this))
        viewModel.selectUserCertification()
    }

    /** A number's text without needless trailing zeros ("2.0" -> "2"); other text as it is. */
    fun getNum(num: String): String = num.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: num
}
