/*
 * A six-string route, hair then harvest province, city and area, that can be put into an Intent or
 * Bundle as a Parcelable.
 */
package com.cyvera.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 推送消息里的线路
 */
data class NotificationModel(
    var car_order_hair_province: String = "",
    var car_order_hair_city: String = "",
    var car_order_hair_area: String = "",
    var car_order_harvest_province: String = "",
    var car_order_harvest_city: String = "",
    var car_order_harvest_area: String = ""
) : Parcelable {
    /**
     * This write order must match the read order in createFromParcel; a field added to one needs
     * the same position in the other.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(car_order_hair_province)
        dest.writeString(car_order_hair_city)
        dest.writeString(car_order_hair_area)
        dest.writeString(car_order_harvest_province)
        dest.writeString(car_order_harvest_city)
        dest.writeString(car_order_harvest_area)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationModel> {
            override fun createFromParcel(source: Parcel): NotificationModel {
                // Each s() reads the next string, and the arguments are evaluated left to right,
                // so they line up; a null read becomes an empty string.
                val s = { source.readString() ?: "" }
                return NotificationModel(s(), s(), s(), s(), s(), s())
            }

            override fun newArray(size: Int): Array<NotificationModel?> = arrayOfNulls(size)
        }
    }
}
