/*
 * Hides the base title bar, places a HomeFragment in fl_fragment, and starts the all-address
 * request, whose states go to the base default observer.
 */
package com.cyvera.activity

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.cyvera.R
import com.cyvera.base.MyBaseActivity
import com.cyvera.fragment.HomeFragment
import com.cyvera.viewModel.UserViewModel

/** Hosts HomeFragment, which has its own title bar; loads the regions its city pickers offer. */
class HomeFragmentActivity : MyBaseActivity() {

    private lateinit var viewModel: UserViewModel

    override fun getLayoutID(): Int = R.layout.activity_fragment_host

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }

    override fun initView() {
        setHeadVisibility(View.GONE)
        // After recreation the fragment manager restores the earlier fragment, so one is added
        // only into an empty container; otherwise two would be stacked.
        if (supportFragmentManager.findFragmentById(R.id.fl_fragment) == null)
            supportFragmentManager.beginTransaction().add(R.id.fl_fragment, HomeFragment()).commit()
    }

    override fun initData() {
        viewModel.allAddressQuery()
        viewModel.allAddressQueryData.observe(this, vmObserverDefault())
    }
}
