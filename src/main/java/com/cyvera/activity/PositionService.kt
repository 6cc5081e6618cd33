/*
 * A started service that holds a UserViewModel in its own ViewModelStore and reruns one Runnable
 * on a main-looper Handler. Each start reads the permission flag, cancels any pending run and
 * reports at once; onDestroy cancels the schedule and clears the store.
 */
package com.cyvera.activity

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.location.LocationManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.cyvera.app.App
import com.cyvera.viewModel.UserViewModel

/**
 * Reports the driver's location (insertDriverSide) on start and every minute until destroyed. Only with
 * background location ("hasBackPermission") does it read the device's fix; otherwise it reports the
 * location the screens last obtained (App.driverAddress).
 */
class PositionService : Service() {

    private val store = ViewModelStore()
    private val viewModel by lazy {
        ViewModelProvider(store, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java)
    }
    private val handler = Handler(Looper.getMainLooper())
    private var hasBackPermission = false

    private val report = object : Runnable {
        override fun run() {
            viewModel.insertDriverSide(currentAddress())
            // Reposting itself makes it run every 60_000 ms until it is removed.
            handler.postDelayed(this, 60_000L)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        hasBackPermission = intent?.getBooleanExtra("hasBackPermission", false) ?: false
        // Without this, each further start would add a second self-reposting chain.
        handler.removeCallbacks(report)
        report.run()
        return START_NOT_STICKY
    }

    /** "longitude,latitude" */
    @SuppressLint("MissingPermission")
    private fun currentAddress(): String {
        if (hasBackPermission) {
            val manager = getSystemService(LOCATION_SERVICE) as LocationManager
            // The newest cached fix by time among the enabled GPS and network providers wins;
            // providers without one are skipped, and with none at all the method falls back to
            // App.driverAddress.
            val fix = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .filter { manager.isProviderEnabled(it) }
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
            if (fix != null) return "${fix.longitude},${fix.latitude}"
        }
        return App.driverAddress
    }

    override fun onDestroy() {
        handler.removeCallbacks(report)
        store.clear()
        super.onDestroy()
    }
}
