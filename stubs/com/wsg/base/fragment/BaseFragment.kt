// Stands in for the base library's fragment template (com.wsg.base.fragment.BaseFragment).
package com.wsg.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.kongzue.dialogx.dialogs.WaitDialog

abstract class BaseFragment : Fragment() {
    lateinit var mContext: Context

    abstract fun getLayoutID(): Int
    open fun initViewModel() {}
    open fun initView() {}
    open fun initData() {}
    open fun initListener() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutID(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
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
