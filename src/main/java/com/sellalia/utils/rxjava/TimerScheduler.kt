/*
 * Callback contract with a single onSchedule method that takes no arguments.
 */
package com.sellalia.utils.rxjava

interface TimerScheduler {
    fun onSchedule()
}
