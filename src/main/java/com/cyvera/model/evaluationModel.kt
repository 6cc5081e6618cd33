package com.cyvera.model

/**
 * 评价；accurate（时效）和 rate（服务）为 1-5 星
 */
data class evaluationModel(
    val portrait: String = "",
    val name: String = "",
    val time: String = "",
    val content: String = "",
    val accurate: Int = 0,
    val rate: Int = 0,
    val picture: List<String> = emptyList()
)
