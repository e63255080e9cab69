package com.sellalia.common.app

/**
 * 前台服务: the title, icon and text of the notification the app's foreground service shows, for
 * the firms whose builds keep such a service.
 */
class ForegroundServiceUtil {
    companion object {
        private val SUPPORTED_FIRMS = setOf(50)

        @JvmStatic
        var title: String = ""

        @JvmStatic
        var icon: Int = 0

        @JvmStatic
        var content: String = ""

        fun isSupported(firmId: Int): Boolean = firmId in SUPPORTED_FIRMS
    }
}
