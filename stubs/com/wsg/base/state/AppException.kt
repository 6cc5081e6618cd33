// Stands in for the base library's request error (com.wsg.base.state.AppException).
package com.wsg.base.state

class AppException(val errorCode: Int, val errorMsg: String) : Exception(errorMsg)
