// Stands in for the base library's view-model state (com.wsg.base.state).
package com.wsg.base.state

abstract class VmState<out T> {
    object Loading : VmState<Nothing>()
    data class Success<out T>(val data: T?) : VmState<T>()
    data class Error(val error: AppException) : VmState<Nothing>()
}
