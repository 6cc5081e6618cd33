// Stands in for the base library's activity template (com.wsg.base.activity.BaseActivity).
package com.wsg.base.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialogx.dialogs.WaitDialog

abstract class BaseActivity : AppCompatActivity() {
    val mContext: Context get() = this

    abstract fun getLayoutID(): Int
    open fun getBundleExtras(extras: Bundle?) {}
    open fun initViewModel() {}
    open fun initView() {}
    open fun initData() {}
    open fun initListener() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getBundleExtras(intent.extras)
        setContentView(getLayoutID())
        initViewModel()
        initView()
        initData()
        initListener()
    }

    fun showLoadingDialog(text: String = "加载中") {
        WaitDialog.show(text)
    }

    fun dismissLoadingDialog() {
        WaitDialog.dismiss()
    }
}
