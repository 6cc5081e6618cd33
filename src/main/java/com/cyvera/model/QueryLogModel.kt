package com.cyvera.model

/**
 * 钱包明细；budgetType 1 = 收入，2 = 支出
 */
data class QueryLogModel(
    val addtime: String = "",
    val opration: String = "",
    val total: String = "",
    val budgetType: Int = 0
)
