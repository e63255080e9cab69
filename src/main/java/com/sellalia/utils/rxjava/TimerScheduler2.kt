/*
 * Callback contract whose single onSchedule method receives one Int value.
 */
package com.sellalia.utils.rxjava

interface TimerScheduler2 {
    fun onSchedule(value: Int)
}
