/*
 * Callback contract whose single onSchedule method receives an Android View.
 */
package com.sellalia.utils.rxjava

import android.view.View

interface TimerSchedulerNew {
    fun onSchedule(v : View)
}
