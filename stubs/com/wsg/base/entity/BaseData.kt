// Stands in for the base library's server reply envelope (com.wsg.base.entity.BaseData).
package com.wsg.base.entity

data class BaseData<T>(val code: Int = 0, val message: String? = null, val result: T? = null)
