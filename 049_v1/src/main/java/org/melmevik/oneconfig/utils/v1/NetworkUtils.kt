package org.melmevik.oneconfig.utils.v1

import java.net.HttpURLConnection
import java.net.URI
import org.melmevik.oneconfig.api.platform.v1.DesktopHelper

/** Web helpers. */
object NetworkUtils {
    /** Opens [url] in the player's browser. */
    @JvmStatic
    fun browseLink(url: String): Boolean = runCatching { DesktopHelper.browse(URI(url)) }.getOrDefault(false)

    /**
     * The body of a GET of [url] (sent with [userAgent], waiting at most [timeout] ms to connect and to read), or null
     * when the request fails or answers with an error; [useCaches] lets the connection answer from a cache.
     */
    @JvmStatic
    fun getString(url: String, userAgent: String, timeout: Int, useCaches: Boolean): String? = runCatching {
        val connection = URI(url).toURL().openConnection() as HttpURLConnection
        try {
            connection.setRequestProperty("User-Agent", userAgent)
            connection.connectTimeout = timeout
            connection.readTimeout = timeout
            connection.useCaches = useCaches
            if (connection.responseCode !in 200..299) return null
            connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }.getOrNull()
}
