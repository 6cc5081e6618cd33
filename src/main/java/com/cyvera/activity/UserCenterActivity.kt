/*
 * Hides the base title bar and puts a new MeFragment into fl_fragment; replace swaps out any
 * fragment restored after recreation.
 */
package com.cyvera.activity

import android.view.View
import com.cyvera.R
import com.cyvera.base.MyBaseActivity
import com.cyvera.fragment.MeFragment

/** 用户中心：MeFragment 自带标题栏 */
class UserCenterActivity : MyBaseActivity() {
    override fun getLayoutID(): Int = R.layout.activity_fragment_host

    override fun initView() {
        setHeadVisibility(View.GONE)
        supportFragmentManager.beginTransaction().replace(R.id.fl_fragment, MeFragment()).commit()
    }
}
