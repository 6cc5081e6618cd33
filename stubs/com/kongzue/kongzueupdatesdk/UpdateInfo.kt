// Stands in for the update SDK's version record (com.kongzue.kongzueupdatesdk.UpdateInfo).
package com.kongzue.kongzueupdatesdk

data class UpdateInfo(val version: String, val info: String, val downloadUrl: String)
