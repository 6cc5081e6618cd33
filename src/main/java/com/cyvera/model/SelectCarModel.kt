/*
 * Vehicle type with an image url; the nested class holds one size name.
 */
package com.cyvera.model

/**
 * 车型；SelectCarModelTwo 是车型下的车长/规格
 */
data class SelectCarModel(
    val url: String = "",
    val carChildIdName: String = ""
) {
    data class SelectCarModelTwo(
        val carChildIdName: String = ""
    )
}
