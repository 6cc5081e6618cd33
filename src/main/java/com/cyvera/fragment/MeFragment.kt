/*
 * The user centre screen shows the user's name, avatar and day count, a ten-entry shortcut grid,
 * badges for two order counts, and wallet values. It also offers sharing. initViewModel must
 * assign the lateinit viewModel before initData, onResume or a share callback use it. initData
 * requests the order counts and share content, and their observers fill the badges and the four
 * share fields. onResume refreshes login data whenever a user is logged in. Event-bus keys
 * "updateOrderCenter" and "updateHeader" trigger a recount and an avatar reload, and userShare
 * reads the share fields that initData filled.
 */
package com.cyvera.fragment

import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cody.bus.ElegantBus
import cody.bus.ObserverWrapper
import com.blankj.utilcode.util.SPUtils
import com.commonShare.umenglibrary.UmengShareManager
import com.google.gson.internal.LinkedTreeMap
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.OnTitleBarListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.wsg.base.ext.bindData
import com.wsg.base.ext.click
import com.wsg.base.ext.dp2px
import com.wsg.base.ext.invisible
import com.wsg.base.ext.itemClick
import com.wsg.base.ext.loadImg
import com.wsg.base.ext.putExtras
import com.wsg.base.ext.screenWidth
import com.wsg.base.ext.showToast
import com.wsg.base.ext.vertical
import com.wsg.base.ext.visible
import com.wsg.base.ext.widthAndHeight
import com.wsg.base.state.VmState
import com.cyvera.R
import com.cyvera.activity.ShipmentActivity
import com.cyvera.app.App
import com.cyvera.base.MyBaseFragment
import com.cyvera.model.ItemModel
import com.cyvera.viewModel.UserViewModel
import kotlinx.android.synthetic.main.activity_user_center.*

/**
 *@Description:用户中心
 */
class MeFragment : MyBaseFragment() {
    /**生命周期View模型 */
    private lateinit var viewModel: UserViewModel

    //分享相关信息
    private var shareTitle: String = ""
    // These share fields start empty and are filled only by the share-content observer, so
    // userShare refuses to share until that response has arrived.
    private var shareDescribe: String = ""
    private var sharePictureIcon: String = ""
    private var shareUrl: String = ""

    // The list is built once on first use, and both the grid adapter and the click handler index
    // into this same instance.
    private val itemList: List<ItemModel> by lazy { createItemList() }

    /** 宫格：顺序即 initListener 中点击判断的下标 */
    private fun createItemList() = listOf(
        ItemModel("我的钱包", R.mipmap.me_wallet),
        ItemModel("我的车辆", R.mipmap.me_car),
        ItemModel("常跑路线", R.mipmap.me_route),
        ItemModel("我的评价", R.mipmap.me_evaluate),
        ItemModel("邀请收益", R.mipmap.me_income),
        ItemModel("意见反馈", R.mipmap.me_feedback),
        ItemModel("帮助中心", R.mipmap.me_help),
        ItemModel("消息通知", R.mipmap.me_message),
        ItemModel("检查更新", R.mipmap.me_update),
        ItemModel("分享好友", R.mipmap.me_share)
    )


    /**初始化View */
    override fun initView() {
        //状态栏亮色的模式
        ImmersionBar.with(this).titleBar(layout_header)?.statusBarDarkFont(true)?.keyboardEnable(true)
            ?.navigationBarDarkIcon(true)?.init()
        // Each cell is sized to a quarter of the screen width less 34dp of margin. For example, a
        // 1080px screen at density 3 gives (1080 - 102) / 4, about 244px wide. The height of -2 is
        // the LayoutParams value for wrap content.
        grid_rv.vertical(4).bindData(
            itemList, R.layout.user_grid_rv_item
        ) { holder, _, position ->
            //自己物品的宽度
            holder.getView<View>(R.id.item_view).widthAndHeight((screenWidth - dp2px(34f)) / 4, -2)
            holder.setText(R.id.title, itemList[position].title)
            //图片要用id
            holder.setImageResource(R.id.img, itemList[position].image)
        }

        /** 设置标题相关的属性 */
        val textSize = mContext.resources.getDimensionPixelSize(R.dimen.dimen_17).toFloat()
        // getDimensionPixelSize already returns pixels, so the unit is set to PX so that the size
        // is not scaled a second time.
        my_title_bar.setTitleSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        // The empty object compiles only because every OnTitleBarListener method has a default
        // body, so no title bar tap does anything here.
        my_title_bar.setOnTitleBarListener(object : OnTitleBarListener {}) //实现自定义监听事件了
    }

    /**初始化数据 */
    override fun initData() {
        // Name, day count and avatar are first drawn from what App already holds, before any
        // network refresh.
        updateUserInfo()
        // The request is issued before the observer is attached. The result still reaches the
        // handler because the observer receives the latest stored value once it is attached.
        viewModel.selectPersonalNumber()
        viewModel.selectPersonalNumberData.observe(this, Observer {
            when (it) {
                is VmState.Success -> {
                    val dataResult = it.data
                    if (dataResult != null) {
                        if (dataResult is LinkedTreeMap<*, *>) {
                            // Gson stores JSON numbers in a LinkedTreeMap as doubles, so a count
                            // of 3 arrives as "3.0" through toString. It goes through toFloat and
                            // then toInt to become 3.
                            val dzNumber = dataResult["dzNumber"].toString().toFloat().toInt()//待装运
                            val ysNumber = dataResult["ysNumber"].toString().toFloat().toInt()//待交付
                            // A count of zero hides the badge instead of showing "0". The same
                            // rule is repeated for the delivery count below.
                            if (dzNumber != 0) {
                                tv_dzNumber.visible()
                                tv_dzNumber.text = dzNumber.toString()
                            } else {
                                tv_dzNumber.invisible()
                            }
                            if (ysNumber != 0) {
                                tv_ysNumber.visible()
                                tv_ysNumber.text = ysNumber.toString()
                            } else {
                                tv_ysNumber.invisible()
                            }
                        }
                    }

                }
                is VmState.Error -> it.error.errorMsg.showToast()
                is VmState.Loading -> {
                }
            }
        })
        vmObserverLoading(viewModel.selectUserCertificationData) {
        }

        // This fetches the title, description, icon and link that userShare later hands to the
        // share menu.
        viewModel.selectsharecontent()
        viewModel.selectsharecontentData.observe(this, Observer {
            when (it) {
                is VmState.Success -> {
                    val dataResult = it.data
                    if (dataResult != null) {
                        try {
                            if (dataResult is LinkedTreeMap<*, *>) {
                                //分享相关信息
                                shareDescribe = dataResult["describe"].toString()
                                sharePictureIcon = dataResult["pictureIcon"].toString()
                                shareTitle = dataResult["title"].toString()
                                shareUrl = dataResult["url"].toString()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }
                is VmState.Error -> it.error.errorMsg.showToast()
                is VmState.Loading -> {
                }
            }
        })
    }

    // The refresh runs on every return to this screen, not just once, so wallet values and profile
    // data stay current after other screens change them.
    override fun onResume() {
        super.onResume()
        //如果登录成功之后再更新接口数据
        if (App.isLogin()) {
            val token = SPUtils.getInstance().getString("token")
            // Clearing earlier observers first keeps one handler per resume. Otherwise each
            // onResume would stack another observer, and the handler would run several times per
            // response.
            viewModel.userTokenData.removeObservers(this)
            viewModel.userTokenAUth(token)
            viewModel.userTokenData.observe(this, Observer {
                when (it) {
                    is VmState.Success -> {
                        val dataResult = it.data
                        if (dataResult != null) {
                            if (dataResult is LinkedTreeMap<*, *>) {
                                // The new login map is stored before updateUserInfo runs, because
                                // that method reads name, day count and avatar back through the
                                // App getters.
                                App.setLoginData(dataResult)
                                updateUserInfo()
                                tv_qb_value.text = dataResult["total"].toString()
                                tv_jj_value.text = dataResult["amount"].toString()
                            }
                        }
                    }
                    is VmState.Error -> it.error.errorMsg.showToast()
                    is VmState.Loading -> {
                    }
                }
            })
        }
    }

    /**
     * 更新用户信息
     */
    private fun updateUserInfo() {
        // The greeting and the day counter are formatted from whatever App returns, with no check
        // for empty values.
        tv_user_name.text = "用户名：${App.getUserName()}"
        use_time.text = "这是您使用的第${App.getCreateTime()}天"
        // An avatar path that is empty, or the text "null" that a missing value turns into, falls
        // back to the bundled R.mipmap.tx image.
        if (App.getSgUserHeadPortrait() != "null" && App.getSgUserHeadPortrait() != "") {
            //这里要判断本地的用户头像地址是否为空还是更新后的头像地址
            user_icon.setCircle(true)
            user_icon.loadImg(App.getSgUserHeadPortrait())
        } else {
            user_icon.loadImg(R.mipmap.tx)
        }
    }

    /**初始化监听器 */
    override fun initListener() {
        // Another screen can post this key to make the badges recount. The result arrives through
        // the observer set up in initData.
        ElegantBus.getDefault<Any>("updateOrderCenter").observe(this, object : ObserverWrapper<Any>() {
            override fun onChanged(value: Any) {
                viewModel.selectPersonalNumber()
            }
        })
        // This repeats the avatar rule of updateUserInfo without touching the name or day count,
        // so it is used when only the picture changed.
        ElegantBus.getDefault<Any>("updateHeader").observe(this, object : ObserverWrapper<Any>() {
            override fun onChanged(value: Any) {
                if (App.getSgUserHeadPortrait() != "null" && App.getSgUserHeadPortrait() != "") {
                    //这里要判断本地的用户头像地址是否为空还是更新后的头像地址
                    user_icon.setCircle(true)
                    user_icon.loadImg(App.getSgUserHeadPortrait())
                } else {
                    user_icon.loadImg(R.mipmap.tx)
                }
            }
        })
        // Each branch compares the tapped entry with the entry at a fixed index of itemList.
        // Reordering or inserting entries in createItemList therefore changes which action runs.
        // Index 8 shows a fixed version message and index 9 starts sharing.
        grid_rv.itemClick { _, _, position ->
            if (itemList[position] == itemList[0]) {
                "该功能暂不开放，敬请期待".showToast()
            }  else if (itemList[position] == itemList[1]) {
                "该功能暂不开放，敬请期待".showToast()
            } else if (itemList[position] == itemList[2]) {
                "该功能暂不开放，敬请期待".showToast()
            }  else if (itemList[position] == itemList[3]) {
                "该功能暂不开放，敬请期待".showToast()
            } else if (itemList[position] == itemList[4]) {
                "该功能暂不开放，敬请期待".showToast()
            } else if (itemList[position] == itemList[5]) {


            } else if (itemList[position] == itemList[6]) {

            } else if (itemList[position] == itemList[7]) {
                "该功能暂不开放，敬请期待".showToast()
            } else if (itemList[position] == itemList[8]) {
                "当前已是最新版本".showToast()
            } else if (itemList[position] == itemList[9]) {
                //分享的接口
                userShare()
            }
        }
        // The three order-status panels open the same ShipmentActivity and differ only in the
        // "index" extra: 0, 1 or 2. activity?.let skips the launch when the fragment is not
        // attached.
        ll_shipment.click {
            activity?.let { fragmentActivity ->
                fragmentActivity.startActivity(
                    Intent(fragmentActivity, ShipmentActivity::class.java).putExtras("index" to 0)
                )
            }
        }
        ll_driving.click {
            activity?.let { fragmentActivity ->
                fragmentActivity.startActivity(
                    Intent(fragmentActivity, ShipmentActivity::class.java).putExtras("index" to 1)
                )
            }
        }
        ll_complete.click {
            activity?.let { fragmentActivity ->
                fragmentActivity.startActivity(
                    Intent(fragmentActivity, ShipmentActivity::class.java).putExtras("index" to 2)
                )
            }
        }

    }

    internal fun userShare() {

        // All four fields must be non-empty and must not equal "null", the text a missing map
        // value becomes in initData. Otherwise only an error toast appears.
        if (shareTitle != ""
            && shareTitle != "null"
            && shareDescribe != ""
            && shareDescribe != "null"
            && sharePictureIcon != ""
            && sharePictureIcon != "null"
            && shareUrl != ""
            && shareUrl != "null"
        ) {
            UmengShareManager.getInstance().getShareMenu(
                activity,
                shareTitle,
                shareDescribe,
                sharePictureIcon,
                shareUrl,
                object : UMShareListener {
                    override fun onResult(p0: SHARE_MEDIA) {
                        showToast("分享成功")
                        // Only a completed share reports back through presentshareback(1); cancel
                        // and error just show a toast.
                        viewModel.presentshareback(1)
                    }

                    override fun onCancel(p0: SHARE_MEDIA) {
                        showToast("分享取消")
                    }

                    override fun onError(p0: SHARE_MEDIA, p1: Throwable) {
                        showToast("分享失败")
                    }

                    override fun onStart(p0: SHARE_MEDIA) {
                    }
                }
            )
        } else {
            showToast("分享内容错误")
        }


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed on to UMShareAPI so that a share started from userShare can finish
        // and reach the listener callbacks above.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data)
    }


    /**获取布局id */
    override fun getLayoutID(): Int = R.layout.activity_user_center

    override fun initViewModel() {
        // Using this fragment as the ViewModelStoreOwner keeps one UserViewModel for the
        // fragment's lifetime. It must run before any other member touches viewModel.
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
    }


}
