// Stand-in for the PingPlacePicker library (com.rtchagas.pingplacepicker.PingPlacePicker). The picker
// screen itself is not part of it: build() names the pick request and getPlace() reads the reply extras.
package com.rtchagas.pingplacepicker

import android.app.Activity
import android.content.Intent
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place

object PingPlacePicker {
    const val ACTION_PICK_PLACE = "com.rtchagas.pingplacepicker.PICK_PLACE"
    const val EXTRA_NAME = "name"
    const val EXTRA_ADDRESS = "address"
    const val EXTRA_LAT_LNG = "latLng"

    class IntentBuilder {
        private var androidApiKey: String? = null
        private var mapsApiKey: String? = null

        fun setAndroidApiKey(key: String) = apply { androidApiKey = key }
        fun setMapsApiKey(key: String) = apply { mapsApiKey = key }

        fun build(activity: Activity): Intent = Intent(ACTION_PICK_PLACE).setPackage(activity.packageName)
            .putExtra("androidApiKey", androidApiKey).putExtra("mapsApiKey", mapsApiKey)
    }

    /** The picked place from a result intent, or null when it carries none. */
    fun getPlace(data: Intent): Place? {
        val address = data.getStringExtra(EXTRA_ADDRESS) ?: return null
        return Place(data.getStringExtra(EXTRA_NAME), address, data.getParcelableExtra<LatLng>(EXTRA_LAT_LNG))
    }
}
