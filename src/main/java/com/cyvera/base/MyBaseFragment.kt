package com.cyvera.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.anymore.statelayout.StateLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.bar.TitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wsg.base.ext.showToast
import com.wsg.base.fragment.BaseFragment
import com.wsg.base.state.VmState
import com.cyvera.R

/** The app's fragments: their own title bar (title_bar) and the shared list and request handling. */
abstract class MyBaseFragment : BaseFragment() {

    fun setTitle(title: String) {
        requireView().findViewById<TitleBar>(R.id.title_bar).setTitle(title)
    }

    fun <T> stopLoad(list: List<T>, adapter: BaseQuickAdapter<T, *>, stateLayout: StateLayout, srl: SmartRefreshLayout) =
        finishLoad(list, adapter, stateLayout, srl)

    /** Observes a request: the loading dialog while it runs, onSuccess with its result, the message on failure. */
    fun <T> vmObserverLoading(liveData: LiveData<VmState<T>>, onSuccess: (T?) -> Unit) {
        liveData.observe(this, Observer {
            when (it) {
                is VmState.Loading -> showLoadingDialog()
                is VmState.Success -> {
                    dismissLoadingDialog()
                    onSuccess(it.data)
                }
                is VmState.Error -> {
                    showToast(it.error.errorMsg)
                    dismissLoadingDialog()
                }
            }
        })
    }
}
