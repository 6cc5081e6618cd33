package com.cyvera.model

/**
 * 分享奖励提现明细；state 0 审核中，1 成功，2 失败
 */
data class ShareCashDetailModel(
    val name: String = "",
    val account: String = "",
    val time: String = "",
    val amount: String = "",
    val state: Int = -1,
    val reason: String = ""
)
