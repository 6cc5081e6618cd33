/*
 * Produces one location fix for a screen and may turn it into province, city and district names.
 * Any enabled provider's cached fix is used at once. Otherwise a single update is requested from
 * the first enabled provider, with a timeout. A fix goes through onFix, which may geocode before
 * calling success. With no provider, a timeout or a SecurityException, failure is called instead.
 */
package com.cyvera.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.Locale

/**
 * province, city and district are empty strings when no address was requested or none was found.
 */
data class LocationData(
    val longitude: Double,
    val latitude: Double,
    val province: String,
    val city: String,
    val district: String
)

object RxLocationUtils {

    /**
     * How long a fresh update may take before failure is called.
     */
    private const val FIX_TIMEOUT_MS = 15000L

    /**
     * Last known GPS/network fix, else one fresh update; with needAddress the region names come
     * from the geocoder. Callbacks run on the main thread.
     */
    @SuppressLint("MissingPermission")
    fun getLocationData(
        activity: Activity,
        needAddress: Boolean,
        success: (LocationData) -> Unit,
        failure: () -> Unit
    ) {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS comes first in this list, so it is the provider chosen for a fresh request when both
        // are enabled.
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { manager.isProviderEnabled(it) }
        // Geocoding never leads to failure: if no address is found, success still gets the
        // coordinates with empty names.
        val onFix = { location: Location ->
            if (needAddress && Geocoder.isPresent()) {
                geocode(activity, location) { success(toData(location, it)) }
            } else {
                success(toData(location, null))
            }
        }
        try {
            // Takes the cached fix with the greatest time across the enabled providers, so a newer
            // network fix beats an older GPS one.
            val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            if (last != null) return onFix(last)
            val provider = providers.firstOrNull() ?: return failure()
            val handler = Handler(Looper.getMainLooper())
            // lateinit lets the timeout and the listener refer to each other. Both run on the main
            // looper, so whichever fires first removes the other, and only one of onFix or failure
            // is called.
            lateinit var listener: LocationListener
            val timeout = Runnable {
                manager.removeUpdates(listener)
                failure()
            }
            listener = LocationListener {
                manager.removeUpdates(listener)
                handler.removeCallbacks(timeout)
                onFix(it)
            }
            // A minimum time of 0 and a minimum distance of 0 ask for the first update as soon as
            // one is available.
            manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
            handler.postDelayed(timeout, FIX_TIMEOUT_MS)
        } catch (e: SecurityException) {
            failure()
        }
    }

    /**
     * city uses locality and falls back to subAdminArea when that is null.
     */
    private fun toData(location: Location, address: Address?) = LocationData(
        location.longitude,
        location.latitude,
        address?.adminArea ?: "",
        address?.locality ?: address?.subAdminArea ?: "",
        address?.subLocality ?: ""
    )

    /**
     * Locale.CHINA asks for region names in Chinese. On API 33 and later the listener form answers
     * asynchronously. Earlier versions use the blocking call on a new thread. Both paths post the
     * result to the main thread, and an error gives null.
     */
    private fun geocode(context: Context, location: Location, done: (Address?) -> Unit) {
        val geocoder = Geocoder(context, Locale.CHINA)
        val main = Handler(Looper.getMainLooper())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(location.latitude, location.longitude, 1,
                object : Geocoder.GeocodeListener {
                    override fun onGeocode(addresses: MutableList<Address>) {
                        main.post { done(addresses.firstOrNull()) }
                    }

                    override fun onError(errorMessage: String?) {
                        main.post { done(null) }
                    }
                })
        } else {
            Thread {
                val address = try {
                    @Suppress("DEPRECATION")
                    geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
                } catch (e: Exception) {
                    null
                }
                main.post { done(address) }
            }.start()
        }
    }
}
