package com.cyvera.model

/**
 * 提现明细；status 0 失败，1 成功，2 冻结，3 审核中，4 待审核
 */
data class CashDetailModel(
    val bankName: String = "",
    val cardNo: String = "",
    val addtime: String = "",
    val cashAmount: String = "",
    val status: Int = -1,
    val remark: String = ""
)
