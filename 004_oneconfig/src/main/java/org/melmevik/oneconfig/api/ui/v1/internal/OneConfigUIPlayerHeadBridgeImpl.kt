package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import java.awt.image.BufferedImage
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URI
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import net.minecraft.client.Minecraft
import net.minecraft.client.resources.DefaultPlayerSkin
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.compose.backend.asComposeImageBitmap
import org.melmevik.compose.render.PolyBitmap
import org.melmevik.oneconfig.api.event.v1.EventManager
import org.melmevik.oneconfig.api.event.v1.events.ResourceFinishedLoading

/**
 * The production [OneConfigUIPlayerHeadBridge]: fetches the skin for a UUID from the Mojang session
 * service, takes the front-facing head plus the outer (hat) layer, scales it up to a [FACE_SIZE] face
 * and converts it to a Compose [ImageBitmap] (cached). Anything it can't fetch falls back to the vanilla
 * default player skin for that UUID.
 */
internal class OneConfigUIPlayerHeadBridgeImpl : OneConfigUIPlayerHeadBridge {

    /**
     * The resolved face for a UUID, plus whether it's the *default* skin rather than that player's real
     * one. Faces settled as a default are dropped again on a resource reload, so they can be rebuilt
     * from the new default.
     */
    private class Face(val bitmap: ImageBitmap?, val isDefault: Boolean)

    /** A default-player-skin texture the UUID would receive, phrased two ways: a cache [key] and a [load]er. */
    private class DefaultTexture(val key: String, val load: () -> ImageBitmap?)

    /**
     * Access-ordered, so every read under the lock refreshes an entry, and the least recently used
     * face is evicted once more than MAX_ENTRIES are held. The faces lock also guards observers,
     * fetching and fetchedDefault.
     */
    private val faces = object : LinkedHashMap<UUID, Face>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<UUID, Face>): Boolean = size > MAX_ENTRIES
    }

    /** States wanting each UUID's face; [WeakReference] so states nobody holds any more can be collected. */
    private val observers = HashMap<UUID, MutableList<WeakReference<MutableState<ImageBitmap?>>>>()

    private val defaults = HashMap<String, ImageBitmap?>()

    /** Consecutive failed attempts per UUID while its fetch is unresolved (drives the backoff). */
    private val fetching = HashMap<UUID, Int>()

    /** UUIDs whose next settled face is to be marked as a default. */
    private val fetchedDefault = HashSet<UUID>()

    /**
     * A small private pool for fetching heads, so a slow network call can't stall anything else. The
     * threads are daemons, so they never block JVM shutdown.
     */
    private val loaders = Executors.newScheduledThreadPool(2) { task ->
        Thread(task, "OneConfig-PlayerHeads").apply { isDaemon = true }
    }

    init {
        // A newly-loaded resource pack can change the *default* skins, so anything that fell back to one
        // has to be cleared and looked up again.
        EventManager.register(ResourceFinishedLoading::class.java) { clearDefaults() }
    }

    override fun face(id: UUID): ImageBitmap? {
        synchronized(faces) {
            faces[id]?.let { return it.bitmap }
        }
        ensureFetch(id)
        return null
    }

    override fun observe(id: UUID): State<ImageBitmap?> {
        val state = mutableStateOf<ImageBitmap?>(null)
        // Registering the state and reading the cached face under one lock means a concurrent
        // publish either lands here first or finds this state in the list.
        val known = synchronized(faces) {
            // Compacting occasionally stops lists whose states are all gone from sitting here forever.
            if (observers.size > MAX_ENTRIES) {
                observers.values.removeAll { refs -> refs.removeAll { it.get() == null }; refs.isEmpty() }
            }
            val list = observers.getOrPut(id) { mutableListOf() }
            list.removeAll { it.get() == null }
            list.add(WeakReference(state))
            faces[id]?.also { state.value = it.bitmap }
        }
        if (known == null) ensureFetch(id)
        return state
    }

    /**
     * The face of the UUID's vanilla default skin, as provided by the active resource packs. Cached by
     * the underlying texture; the cache is cleared on a resource reload.
     */
    override fun defaultFace(id: UUID): ImageBitmap? {
        val spec = defaultTexture(id) ?: return null
        // A failed load stores null, which getOrPut treats as absent, so the load is tried again
        // on the next call.
        return synchronized(defaults) { defaults.getOrPut(spec.key) { runCatching(spec.load).getOrNull() } }
    }

    /**
     * A resource reload just swapped the packs, so any face having fallen back to a default is now stale.
     * Drop every default face (real skins are left alone) and, on the loader pool, settle each observed
     * one onto the *new* default.
     */
    private fun clearDefaults() {
        synchronized(defaults) { defaults.clear() }
        val shown = synchronized(faces) {
            // Only default faces are removed. Unobserved ones are rebuilt lazily on the next face
            // or observe call.
            val ids = faces.filterValues { it.isDefault }.keys.toList()
            ids.forEach { faces.remove(it) }
            // Drop the observer lists that no longer hold a live state.
            observers.keys.retainAll { id -> observers[id]?.any { it.get() != null } == true }
            ids.filter { observers.containsKey(it) }
        }
        if (shown.isEmpty()) return
        loaders.execute {
            for (id in shown) {
                // Flag it, so the settled face is marked as a default again.
                synchronized(faces) { fetchedDefault.add(id) }
                publish(id, defaultFace(id), settle = true)
            }
        }
    }

    private fun ensureFetch(id: UUID) {
        synchronized(faces) {
            // A UUID already resolved or still in flight is never queued twice. Its fetching entry
            // stays until the face settles.
            if (faces.containsKey(id) || fetching.containsKey(id)) return
            fetching[id] = 0
        }
        loaders.execute { fetch(id) }
    }

    /**
     * Fan a resolved face out to every observer of the UUID. A final [settle] replaces everything; a
     * provisional default goes only to observers with nothing yet, so a face an observer already shows
     * is never replaced by a placeholder.
     */
    private fun publish(id: UUID, bitmap: ImageBitmap?, settle: Boolean) {
        val listeners = synchronized(faces) {
            if (settle) {
                // On every settle, remove both reads and consumes the flag, so it marks one
                // settle only. A null bitmap always counts as a default.
                faces[id] = Face(bitmap, isDefault = fetchedDefault.remove(id) || bitmap == null)
                fetching.remove(id)
            }
            // The live states are copied out so they are assigned outside the lock. With no
            // observers the face is still cached when settling.
            observers[id]?.also { it.removeAll { ref -> ref.get() == null } }?.toList()
        } ?: return
        for (ref in listeners) {
            val state = ref.get() ?: continue
            if (!settle && state.value != null) continue
            state.value = bitmap
        }
    }

    private fun fetch(id: UUID) {
        val outcome = runCatching { loadFace(id) }
        outcome.exceptionOrNull()?.let { LOGGER.debug("Failed to load the head for {}; will retry", id, it) }
        val real = outcome.getOrNull()
        // A successful lookup that found no skin is settled at once. Only a thrown error is
        // retried.
        val missing = outcome.isSuccess && real == null
        val placeholder = real ?: defaultFace(id)
        if (real != null) {
            publish(id, real, settle = true)
            return
        }
        if (missing) {
            synchronized(faces) { fetchedDefault.add(id) }
            publish(id, placeholder, settle = true)
            return
        }
        // The first failure is attempt 1 and waits 30 s. Attempt 3 waits 30 s shl 2 = 120 s, plus
        // 0–5 s of jitter. Attempt 5 waits 480 s. The sixth failure settles the default for good.
        val retry = synchronized(faces) {
            val attempt = (fetching[id] ?: 0) + 1
            fetching[id] = attempt
            // Past the give-up point the default stands for good; before it, wait out a jittered
            // backoff (the delay doubles per failure up to RETRY_MAX_MS, plus up to RETRY_JITTER_MS of
            // jitter).
            if (attempt >= MAX_ATTEMPTS) null
            else (RETRY_BASE_MS shl (attempt - 1).coerceIn(0, MAX_DOUBLINGS)).coerceAtMost(RETRY_MAX_MS) +
                    (0L..RETRY_JITTER_MS).random()
        }
        if (retry == null) {
            synchronized(faces) { fetchedDefault.add(id) }
            publish(id, placeholder, settle = true)
            return
        }
        // Show the default meanwhile to observers that have nothing yet.
        publish(id, placeholder, settle = false)
        loaders.schedule({ fetch(id) }, retry, TimeUnit.MILLISECONDS)
    }

    /** The UUID's real skin face, or null when the player has none. Throws on I/O trouble. */
    private fun loadFace(id: UUID): ImageBitmap? {
        val url = skinUrl(id) ?: return null
        val connection = (URI(url).toURL().openConnection(proxy()) as HttpURLConnection).apply {
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
        }
        val skin = try {
            // ImageIO.read yields null for undecodable data. That counts as no skin and is not
            // retried.
            connection.inputStream.use(ImageIO::read)
        } finally {
            connection.disconnect()
        } ?: return null
        return buildFace(skin)
    }

    /** The skin texture URL from Mojang's session service, or null when the player has no skin. */
    private fun skinUrl(id: UUID): String? {
        // The session service expects the UUID without dashes. A 204 or 404 profile means no skin.
        val profile = httpGet("https://sessionserver.mojang.com/session/minecraft/profile/${id.toString().replace("-", "")}") ?: return null
        val encodedTextures = TEXTURES_VALUE.find(profile)?.groupValues?.get(1) ?: return null
        // The textures property is Base64-encoded JSON. Its SKIN entry carries the texture URL.
        val textures = String(Base64.getDecoder().decode(encodedTextures), StandardCharsets.UTF_8)
        return SKIN_URL.find(textures)?.groupValues?.get(1)
    }

    /** A blocking GET; null on 204 or 404, `IOException` on any other non-200 status. */
    private fun httpGet(url: String): String? {
        val connection = (URI(url).toURL().openConnection(proxy()) as HttpURLConnection).apply {
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
        }
        try {
            return when (val code = connection.responseCode) {
                HttpURLConnection.HTTP_OK -> connection.inputStream.use {
                    BufferedReader(InputStreamReader(it, StandardCharsets.UTF_8)).use(BufferedReader::readText)
                }
                HttpURLConnection.HTTP_NO_CONTENT, HttpURLConnection.HTTP_NOT_FOUND -> null
                else -> throw IOException("GET $url returned $code")
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * When the client's proxy can't be read, a direct connection is used.
     */
    private fun proxy(): Proxy = runCatching { Minecraft.getInstance().proxy }.getOrNull() ?: Proxy.NO_PROXY

    /** The vanilla default skin texture for [id], loaded lazily through the resource manager. */
    private fun defaultTexture(id: UUID): DefaultTexture? {
        // The default skin depends on the UUID, so different players can share one cached texture
        // key.
        val location = DefaultPlayerSkin.get(id).body().texturePath()
        return DefaultTexture(location.toString()) {
            // Read it through the resource manager, so the active resource pack's copy is used.
            val resource = Minecraft.getInstance().resourceManager.getResource(location).orElse(null)
            resource?.open()?.use(ImageIO::read)?.let(::buildFace)
        }
    }

    /** The front-facing head of a skin plus its hat layer, upscaled to a [FACE_SIZE] face. */
    private fun buildFace(skin: BufferedImage): ImageBitmap {
        val size = FACE_SIZE
        // On legacy 64x32 skins the hat area is only used when it isn't fully opaque.
        val legacy = skin.height <= 32
        // Modern skins always get the hat. A legacy one gets it only if some pixel in the 32..64
        // by 0..32 area has alpha below 0x80.
        val hat = !legacy || !isOpaque(skin, 32, 0, 64, 32)
        val bytes = ByteArray(size * size * 4)
        for (y in 0 until size) {
            // Each source pixel becomes an 8x8 block, e.g. y = 17 gives sy = 2. The face is read
            // from (8..15, 8..15) and the hat from (40..47, 8..15).
            val sy = y * 8 / size
            for (x in 0 until size) {
                val sx = x * 8 / size
                val face = skin.getRGB(8 + sx, 8 + sy)
                // A hat pixel outside a narrow image reads as 0, which is fully transparent.
                val top = if (hat) runCatching { skin.getRGB(40 + sx, 8 + sy) }.getOrDefault(0) else 0
                // Composite the hat onto the face and write opaque RGBA bytes.
                val argb = blend(face, top)
                val i = (y * size + x) * 4
                bytes[i] = (argb ushr 16).toByte()
                bytes[i + 1] = (argb ushr 8).toByte()
                bytes[i + 2] = argb.toByte()
                // Alpha is forced to 0xFF, so the face pixel's own alpha is dropped.
                bytes[i + 3] = 0xFF.toByte()
            }
        }
        return PolyBitmap(size, size, bytes).asComposeImageBitmap()
    }

    /** [top] alpha-composited over [base]; the result is always opaque. */
    private fun blend(base: Int, top: Int): Int {
        val alpha = top ushr 24
        return when {
            alpha == 0 -> base
            // Opaque hat pixels replace the face outright.
            alpha == 0xFF -> top
            else -> 0xFF000000.toInt() or
                (blendChannel(base, top, alpha, 16) shl 16) or
                (blendChannel(base, top, alpha, 8) shl 8) or
                blendChannel(base, top, alpha, 0)
        }
    }

    private fun isOpaque(skin: BufferedImage, x0: Int, y0: Int, x1: Int, y1: Int): Boolean {
        // The ranges are clamped to the image, so a small skin can't read out of bounds.
        for (x in x0 until minOf(x1, skin.width)) for (y in y0 until minOf(y1, skin.height)) {
            if (skin.getRGB(x, y) ushr 24 < 0x80) return false
        }
        return true
    }

    private fun blendChannel(base: Int, top: Int, alpha: Int, shift: Int): Int {
        val b = base ushr shift and 0xFF
        val t = top ushr shift and 0xFF
        // With t = 200, b = 100 and alpha = 128: (25600 + 12700) / 255 = 150.
        return (t * alpha + b * (0xFF - alpha)) / 0xFF
    }

    private companion object {
        /** Most faces kept in the cache; also the observer count that triggers compaction. */
        private const val MAX_ENTRIES = 256

        /** Face resolution in pixels; the 8px head is scaled up to it. */
        private const val FACE_SIZE = 64

        /**
         * Applied separately to connecting and reading, for the profile and for the skin.
         */
        private const val TIMEOUT_MS = 8000

        /**
         * Together with RETRY_BASE_MS, MAX_ATTEMPTS bounds a UUID to six tries before the default
         * settles.
         */
        private const val MAX_ATTEMPTS = 6
        private const val MAX_DOUBLINGS = 5
        private const val RETRY_BASE_MS = 30_000L
        private const val RETRY_MAX_MS = 10L * 60_000L
        private const val RETRY_JITTER_MS = 5_000L

        private val LOGGER: Logger = LogManager.getLogger("OneConfig/PlayerHeads")

        /**
         * Capture group 1 holds the Base64 textures value.
         */
        private val TEXTURES_VALUE = Regex(""""name"\s*:\s*"textures"\s*,\s*"value"\s*:\s*"([^"]+)"""")
        private val SKIN_URL = Regex(""""SKIN"\s*:\s*\{\s*"url"\s*:\s*"([^"]+)"""")
    }
}
