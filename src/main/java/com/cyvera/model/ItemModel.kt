package com.cyvera.model

/**
 * 用户中心宫格的一项；image 为 mipmap 资源 id
 */
data class ItemModel(
    val title: String,
    val image: Int
)
