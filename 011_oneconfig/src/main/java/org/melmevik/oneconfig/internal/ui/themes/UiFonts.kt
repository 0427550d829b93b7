package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.lang.ref.WeakReference
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.theme.FontInstall
import org.melmevik.design.ui.theme.FontLoader
import org.melmevik.design.ui.theme.FontProblem
import org.melmevik.design.ui.theme.FontProblemReason
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.design.ui.theme.FontSlotSpec
import org.melmevik.design.ui.theme.LoadedFonts
import org.melmevik.design.ui.theme.PolyThemeData
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.platform.v1.DesktopHelper
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.utils.v1.Multithreading

/**
 * The live font state for the OneConfig UI.
 *
 * - [picks]: what is asked for, per slot.
 * - [loaded]: what actually loaded, which [apply] puts into themes.
 *
 * Disk work (scanning, installing, loading) runs on [background] one at a time under [work], and
 * its results are handed back on [ui].
 */
public object UiFonts {

    /**
     * clampSize keeps values in this range. For example, 1.3 becomes 1.25, and 0.876 rounds to
     * 0.88 because round(87.6) is 88.
     */
    public const val MIN_SIZE_ADJUST: Float = 0.75f
    public const val MAX_SIZE_ADJUST: Float = 1.25f

    /** The folder you can drop your own fonts into. */
    public val folder: Path by lazy { ConfigManager.core().folder.resolve("OneConfig").resolve("fonts") }

    /** What is asked for, per slot. */
    public var picks: Map<FontSlot, FontSlotSpec> by mutableStateOf(emptyMap())
        private set

    /** The user's own families that resolved last time the folder was scanned. */
    public var families: List<String> by mutableStateOf(emptyList())
        private set

    /** Runs after newly loaded fonts have been published. */
    internal var onLoaded: () -> Unit = {}

    private var fontLoader: FontLoader? = null

    /** What last loaded. What [apply] wraps the theme with. */
    private var loaded: LoadedFonts by mutableStateOf(LoadedFonts.None)

    private val loadRequest = AtomicInteger()

    /** Runs the disk work for [rescan], [install] and reloading. */
    internal var background: Executor = Executor { Multithreading.submit(it) }

    /** Runs what comes back, back on the screen. */
    internal var ui: Executor = Executor { Platform.screen().runOnUiThread(it) }

    /** See [revision]. */
    private var scanned = 0L

    /**
     * Order of the last scan shown. [rescan] and [install] both scan, and they don't necessarily
     * finish in the order they started, so an older scan is never shown over a newer one.
     */
    internal var revision: Long by mutableLongStateOf(0)
        private set

    /** Scanning, installing and loading hold this so they take their turns one at a time. */
    internal val work = Any()

    /** Id of the theme the current picks came from. */
    private var source: String? = null

    /** The theme [apply] last produced, and from what, so an unchanged theme isn't wrapped again. */
    @Volatile
    private var applied: Applied? = null

    /** The themes [apply] has made and the base each came from, so [unwrap] can map them back. */
    private val produced = ArrayList<Produced>()

    /**
     * The theme [theme] with the chosen fonts in it — or [theme] if there aren't any, or if the
     * result isn't a [UITheme].
     *
     * It redoes its work only when the theme, or the fonts, actually changed.
     */
    public fun apply(theme: UITheme): UITheme {
        // Working from the unwrapped base means a theme that was already wrapped isn't wrapped a
        // second time.
        val base = unwrap(theme)
        val fonts = loaded
        if (fonts.slots.isEmpty()) return base

        // This compares by identity, so it only reuses the cached result for the very same base
        // and the same LoadedFonts instance.
        applied?.let { if (it.base === base && it.fonts === fonts) return it.theme }

        val produced = fonts.applyTo(base as PolyThemeData) as? UITheme ?: base
        applied = Applied(base, fonts, produced)
        if (produced !== base) {
            synchronized(this.produced) {
                // Entries whose produced theme has been collected are pruned here, so the list
                // doesn't grow with every new wrap.
                this.produced.removeAll { it.theme.get() == null }
                this.produced += Produced(produced, base)
            }
        }
        return produced
    }

    /** Back to what [theme] was before [apply] touched it. */
    public fun unwrap(theme: UITheme): UITheme = synchronized(produced) {
        // This also compares by identity. A theme that apply didn't produce comes back unchanged.
        produced.firstOrNull { it.theme.get() === theme }?.base ?: theme
    }

    /**
     * Everything wrong with [slot].
     *
     * Empty when there has never been a pick, or when it picked and loaded.
     */
    public fun problems(slot: FontSlot): List<FontProblem> = loaded.problems.filter { it.slot == slot }

    /**
     * Takes the font picks from [spec], or none when it is null. Switching to a different theme
     * clears what was loaded for the previous one.
     */
    internal fun follow(spec: CustomThemeSpec?) {
        val id = spec?.themeId
        val next = spec?.fontSpecs() ?: emptyMap()
        // The same theme with equal picks triggers no reload.
        if (id == source && next == picks) return
        if (id != source) {
            source = id

            // What loaded for the previous theme doesn't carry over.
            loaded = LoadedFonts.None
        }
        usePicks(next)
    }

    /** Sets the picks and reloads them. */
    internal fun usePicks(next: Map<FontSlot, FontSlotSpec>) {
        this.picks = next
        reload()
    }

    /** Replaces the loader used for scanning, installing and loading. */
    internal fun useLoader(loader: FontLoader) {
        fontLoader = loader
    }

    /** A scan of [folder] and its outcome, handed from the thread that scanned to the one that reads. */
    private class Scan(val order: Long, val families: List<String>)

    /** What an install did. */
    public class InstallResult(public val families: List<String>, public val failures: List<InstallFailure>)

    /**
     * Scans [folder] off the UI thread and shows the families found, then reloads the picks.
     * Safe to call as often as you like.
     */
    public fun rescan() {
        background.execute {
            val scan = synchronized(work) {
                ensureFolder()
                scan()
            }
            ui.execute { show(scan) }
        }
        /**
         * This reload is queued separately from the scan, and it may run before or after it.
         */
        reload()
    }

    private fun scan(): Scan {
        // This runs inside the work lock, so each order number matches the order in which scans
        // actually ran.
        val order = ++scanned
        return Scan(order, loader.families(false).map { it.name })
    }

    private fun show(scan: Scan) {
        // Scans can finish out of order; one older than what is shown would set the list back.
        if (scan.order <= revision) return
        revision = scan.order
        families = scan.families
    }

    /**
     * Copies [paths] in and scans. Files that fail are reported in [InstallResult.failures] and
     * don't stop the rest from going in.
     */
    internal fun install(paths: List<Path>, onDone: (InstallResult) -> Unit) {
        // An empty list returns at once, and onDone is never called for it.
        if (paths.isEmpty()) return
        background.execute {
            // The install and the scan hold the lock together, so the scan sees the files that
            // were just installed.
            val done = synchronized(work) {
                val outcomes = paths.map { it to loader.install(it) }
                InstallResult(
                    families = outcomes.mapNotNull { (_, it) -> (it as? FontInstall.Installed)?.family }.distinct(),
                    failures = outcomes.mapNotNull { (file, it) -> (it as? FontInstall.Failed)?.let { failed -> InstallFailure(file.fileName?.toString() ?: file.toString(), failed.reason) } },
                ) to scan()
            }
            // The list is shown before the reload, so onDone sees the new families. The reload
            // lets picks that name a newly installed family load.
            ui.execute {
                show(done.second)
                reload()
                onDone(done.first)
            }
        }
    }

    /** A file from a drop that the folder didn't take, and why. */
    public class InstallFailure(public val file: String, public val reason: FontProblemReason)

    /** Opens [folder], creating it first. `false` if it can't be made or can't be opened. */
    public fun openFolder(): Boolean {
        if (!ensureFolder()) return false
        return DesktopHelper.open(folder.toFile())
    }

    /** Clamps to the allowed range and rounds to hundredths; NaN becomes 1. */
    public fun clampSize(value: Float): Float = if (value.isNaN()) 1f else Math.round(value.coerceIn(MIN_SIZE_ADJUST, MAX_SIZE_ADJUST) * 100f) / 100f

    /**
     * If no loader was set, one is made on first use for folder with no extra entries and kept.
     */
    internal val loader: FontLoader
        get() = fontLoader ?: FontLoader(folder, emptyList()).also { fontLoader = it }

    private fun ensureFolder(): Boolean = try {
        // The loader's own folder comes first, and folder is used when it has none.
        Files.createDirectories(loader.fontsFolder ?: folder)
        true
    } catch (e: Exception) {
        false
    }

    private fun reload() {
        val current = picks
        // The counter goes up even when the picks are empty, so clearing them also cancels any
        // load still running.
        val request = loadRequest.incrementAndGet()
        if (current.isEmpty()) {
            publish(request, LoadedFonts.None)
            return
        }

        // Loading is slow, so it runs on the background executor and its result is handed back to
        // the screen. Only the latest request gets published.
        background.execute {
            // Holding work keeps the load from reading the folder while an install is copying into
            // it. It uses the picks captured when the request was made.
            val fonts = synchronized(work) { loader.load(emptyMap(), current) }
            ui.execute { publish(request, fonts) }
        }
    }

    private fun publish(request: Int, fonts: LoadedFonts) {
        // A load that finishes after a newer request started is dropped, so a slow older load
        // never overwrites newer picks. Publishing the same instance again is skipped so onLoaded
        // doesn't run for no change.
        if (loadRequest.get() != request || loaded === fonts) return
        loaded = fonts
        onLoaded()
    }

    /** What [apply] did, and what it was done to. See [applied]. */
    private class Applied(val base: UITheme, val fonts: LoadedFonts, val theme: UITheme)

    /** See [produced]. */
    private class Produced(theme: UITheme, val base: UITheme) {

        /** Held weakly so produced themes can still be collected. */
        val theme = WeakReference(theme)
    }
}
