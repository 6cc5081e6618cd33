package com.cyvera.model

/**
 * 常跑路线；state 1 = 已选
 */
data class RouteModel(
    val qsGround: String = "",
    val mdGround: String = "",
    val state: Int = 0
)
