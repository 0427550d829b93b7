package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import java.io.IOException
import java.nio.file.Files
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Predicate
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.compose.layout.PolyAlign
import org.melmevik.compose.node.NodeScene
import org.melmevik.compose.render.RenderContext
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.internal.ui.compose.impls.HudEditorUIScreen

/**
 * Keeps every registered HUD, loads and saves their options, and draws the visible ones over the game each frame
 * ([render], called from the game's GUI render pass).
 */
object HudManager {
    @JvmField
    val LOGGER: Logger = LogManager.getLogger("OneConfig/HUD")

    /** Called whenever a HUD is registered. */
    fun interface RegistrationListener {
        fun onRegistered()
    }

    private val providerList = CopyOnWriteArrayList<Hud>()
    private val instanceList = mutableStateListOf<Hud>()
    private val registrationListeners = CopyOnWriteArrayList<RegistrationListener>()

    /** HUDs turned off because their mod was turned off, with whether each was enabled before. */
    private val modOff = IdentityHashMap<Hud, Boolean>()

    /** The composed content of each drawn HUD. */
    private val scenes = IdentityHashMap<Hud, NodeScene>()

    /** The HUDs on screen (enabled or not), in draw order: the last is in front. */
    val activeInstances: List<Hud> get() = instanceList

    fun instances(): List<Hud> = instanceList.toList()

    /** One HUD per registered HUD class: the HUD a mod registered. */
    fun providers(): Collection<Hud> = providerList

    fun getProvider(type: Class<out Hud>): Hud? = providerList.firstOrNull { it.javaClass == type }

    fun getHudsOfType(type: Class<out Hud>): List<Hud> = instanceList.filter { type.isInstance(it) }

    fun hasHudOfType(type: Class<out Hud>): Boolean = instanceList.any { type.isInstance(it) }

    /** Counts registrations, for recomposition. */
    var revision: Int by mutableIntStateOf(0)
        private set

    /** Counts changes to [activeInstances]. */
    val instancesRevision: MutableIntState = mutableIntStateOf(0)

    /** HUD the editor selects, or adds, when it next opens. */
    var pendingSelection: Hud? by mutableStateOf(null)
    var pendingAdd: Hud? by mutableStateOf(null)

    private var editorOpen by mutableStateOf(false)

    /** Whether OneConfig's config screen is open. */
    var isConfigUiOpen: Boolean by mutableStateOf(false)

    /** Whether the player is in a world (HUDs draw only then). */
    var inWorld: Boolean by mutableStateOf(true)

    /** HUDs whose backgrounds are not merged with their neighbours' while being dragged. */
    var mergeExclusions: Collection<Hud> = emptySet()

    /** The GUI size of the last frame, in GUI px. */
    @JvmField
    var guiScreenWidth: Float = 0f

    @JvmField
    var guiScreenHeight: Float = 0f

    /** Set while the game's own HUD is being sampled for the editor. */
    @JvmField
    var isSamplingVanilla: Boolean = false

    /** The tick fraction of the frame being drawn. */
    var partialTick: Float = 0f

    /** The game's GUI scale now. */
    internal val guiScale: Float get() = Platform.compatibility().options().guiScale

    /** The icon of each mod's HUDs, by mod id. */
    private val icons = HashMap<String, String>()

    private var started = false

    /** Starts the HUD system: loads the saved options of the HUDs registered so far. Called when OneConfig starts. */
    @JvmStatic
    @Synchronized
    fun initialize() {
        if (started) return
        started = true
        for (hud in providerList) load(hud)
        LOGGER.info("HUDs started: {} registered", providerList.size)
    }

    /**
     * Registers [hud] for the mod [modId] (the mod's icon, if given, stands for its HUDs): builds its options, loads
     * its saved ones and puts it on screen.
     */
    @JvmStatic
    @JvmOverloads
    fun register(modId: String, hud: Hud, icon: String? = null) {
        hud.configId = modId
        if (icon != null) icons.putIfAbsent(modId, icon)
        HudStyles.captureBuiltIn(hud)
        HudStyles.applyDefaultTo(hud)
        hud.tree = hud.makeTree("huds/$modId/${hud.id}.json")
        KeybindManager.register(hud.toggleKeybind)
        providerList.add(hud)
        Snapshot.withMutableSnapshot {
            instanceList.add(hud)
            instancesRevision.intValue++
            revision++
        }
        if (started) load(hud)
        registrationListeners.forEach { it.onRegistered() }
    }

    /**
     * Adds a copy of [hud] beside it: a new HUD of its class with its options copied, saved in a file of its own
     * (`huds/<mod>/<id>-<n>.json`). Null when the class has no constructor without arguments.
     */
    fun duplicate(hud: Hud): Hud? {
        val modId = hud.configId ?: return null
        val taken = instanceList.mapNotNull { it.tree?.getID() }.toSet()
        var n = 2
        while ("huds/$modId/${hud.id}-$n.json" in taken) n++
        val copy = copyOf(hud, "huds/$modId/${hud.id}-$n.json") ?: return null
        hud.tree?.map?.forEach { (name, node) ->
            if (node is Property<*>) copy.tree?.getProp(name)?.setAs(node.get())
        }
        add(copy)
        save(copy)
        return copy
    }

    /** A new HUD of [hud]'s class with its options copied, kept in the file [file]; null without a plain constructor. */
    private fun copyOf(hud: Hud, file: String): Hud? {
        val copy = try {
            hud.javaClass.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
        } catch (e: ReflectiveOperationException) {
            LOGGER.warn("HUD {} can't be duplicated", hud.id, e)
            return null
        }
        deepCopyHudOptions(copy, hud)
        copy.configId = hud.configId
        copy.tree = copy.makeTree(file)
        return copy
    }

    private fun add(copy: Hud) {
        KeybindManager.register(copy.toggleKeybind)
        Snapshot.withMutableSnapshot {
            instanceList.add(copy)
            instancesRevision.intValue++
        }
    }

    /** Makes again the copies of [hud] that [duplicate] saved (`huds/<mod>/<id>-<n>.json`), with their saved options. */
    private fun restoreCopies(hud: Hud) {
        val modId = hud.configId ?: return
        val dir = ConfigManager.active().folder.resolve("huds/$modId")
        val pattern = Regex(Regex.escape(hud.id) + "-(\\d+)\\.json")
        val files = try {
            Files.list(dir).use { list -> list.map { it.fileName.toString() }.toList() }
        } catch (e: IOException) {
            return
        }
        val taken = instanceList.mapNotNull { it.tree?.getID() }.toSet()
        files.mapNotNull { name -> pattern.matchEntire(name)?.groupValues?.get(1)?.toInt() }.sorted().forEach { n ->
            val file = "huds/$modId/${hud.id}-$n.json"
            if (file in taken) return@forEach
            val copy = copyOf(hud, file) ?: return
            load(copy)
            add(copy)
        }
    }

    fun addRegistrationListener(listener: RegistrationListener) {
        registrationListeners.add(listener)
    }

    fun iconFor(modId: String): String? = icons[modId]

    /** Saves [hud]'s options. */
    fun save(hud: Hud) {
        ConfigManager.active().save(hud.tree ?: return)
    }

    /** Saves every HUD. */
    fun saveAll() {
        for (hud in instanceList.toList()) save(hud)
    }

    /** Registers [hud]'s options with the config folder, which loads their saved values (or saves the defaults). */
    private fun load(hud: Hud) {
        ConfigManager.active().register(hud.tree ?: return)
        if (hud in providerList) restoreCopies(hud)
    }

    fun openEditor() {
        editorOpen = true
        HudEditorUIScreen.show()
    }

    fun closeEditor() {
        editorOpen = false
        saveAll()
    }

    fun isEditorOpen(): Boolean = editorOpen

    /** Whether HUDs are being edited, which turns their click regions off. */
    fun isEditing(): Boolean = editorOpen

    @Volatile
    private var invalidated = false

    /** Drops the HUDs' composed content, so they are composed and measured afresh on the next frame. */
    fun invalidate() {
        invalidated = true
    }

    /** Saves the HUDs before mods are turned off. */
    fun beforeModsOff() {
        saveAll()
    }

    /** Turns off the HUDs of mods for which [isOff] is true, and back on those of mods turned on again. */
    fun syncWithMods(isOff: Predicate<String>) {
        Snapshot.withMutableSnapshot {
            for (hud in instanceList) {
                val mod = hud.configId ?: continue
                if (isOff.test(mod)) {
                    if (!modOff.containsKey(hud)) {
                        modOff[hud] = hud.hudEnabled
                        hud.hudEnabled = false
                    }
                } else modOff.remove(hud)?.let { hud.hudEnabled = it }
            }
        }
    }

    /**
     * Hides the HUD with id [otherHudId] while the returned handle is open, with [reason] as the explanation; [hud]
     * is the HUD asking.
     */
    fun addSuppression(hud: Hud, otherHudId: String, reason: String): AutoCloseable {
        val key = Any()
        val targets = instanceList.filter { it.id == otherHudId && it !== hud }
        Snapshot.withMutableSnapshot { for (t in targets) t.suppressions[key] = reason }
        return AutoCloseable { Snapshot.withMutableSnapshot { for (t in targets) t.suppressions.remove(key) } }
    }

    /** The HUDs taking the pointer, in draw order: the last is in front. */
    fun pointerOrder(): List<Hud> = instanceList.filter { it.isVisible.value }

    /** Fills [out] with the GUI-px bounds (x, y, width, height) of the body of [pointerOrder]`[index]`. */
    fun pointerBody(index: Int, out: FloatArray): Boolean {
        val hud = pointerOrder().getOrNull(index) ?: return false
        if (hud.renderedW <= 0f || hud.renderedH <= 0f) return false
        out[0] = hud.frameX
        out[1] = hud.frameY
        out[2] = hud.scaledWidth
        out[3] = hud.scaledHeight
        return true
    }

    /**
     * Draws every visible HUD into [stable] (a GUI of [guiWidth] x [guiHeight] px); parts that change every frame
     * (chroma colours) draw in [live]'s pass.
     */
    fun render(stable: RenderContext, guiWidth: Float, guiHeight: Float, live: RenderContext) {
        guiScreenWidth = guiWidth
        guiScreenHeight = guiHeight
        val shown = instanceList.toList()
        if (invalidated) {
            invalidated = false
            scenes.values.forEach { it.dispose() }
            scenes.clear()
        }
        for ((hud, scene) in scenes.entries.toList()) {
            if (shown.none { it === hud }) scenes.remove(hud)?.dispose()
        }
        if (!inWorld) return
        for (hud in shown) {
            if (!hud.isVisible.value) continue
            try {
                draw(hud, stable)
            } catch (t: Throwable) {
                if (t is VirtualMachineError) throw t
                LOGGER.error("HUD {} failed to draw", hud.id, t)
            }
        }
    }

    private fun draw(hud: Hud, ctx: RenderContext) {
        val fresh = scenes[hud] == null
        val scene = scenes.getOrPut(hud) { NodeScene() }
        // Regions declared while the content composes belong to this pass; a pass that composed nothing keeps the
        // regions of the last one that did.
        val changes = scene.changeCount
        val pass = HudClickInput.passStart(hud)
        val root = try {
            if (fresh) scene.setContent { CompositionLocalProvider(LocalHud provides hud) { hud.Content() } }
            scene.frame()
        } finally {
            HudClickInput.passEnd()
        }
        if (fresh || scene.changeCount != changes) HudClickInput.recorded(hud, pass)
        val (minW, minH) = hud.minimumSize()
        val contentW = if (hud.staticWidth && hud.staticW > 0f) hud.staticW else maxOf(root.width, minW)
        val contentH = if (hud.staticWidth && hud.staticH > 0f) hud.staticH else maxOf(root.height, minH)
        val w = contentW + hud.padLeft + hud.padRight
        val h = contentH + hud.padTop + hud.padBottom
        val scale = hud.effectiveScale
        if (hud.renderedW != w || hud.renderedH != h) {
            // The growth anchor's point stays put: a HUD anchored right grows to the left.
            val anchor = hud.effectiveGrowthAnchor.toAlign() ?: PolyAlign.TopLeft
            Snapshot.withMutableSnapshot {
                if (hud.renderedW > 0f) hud.x -= anchor.x * (w - hud.renderedW) * scale
                if (hud.renderedH > 0f) hud.y -= anchor.y * (h - hud.renderedH) * scale
                hud.renderedW = w
                hud.renderedH = h
            }
        }
        hud.frameX = hud.x
        hud.frameY = hud.y
        hud.frameEffectiveScale = scale

        val r = ctx.renderer
        r.save()
        r.translate(hud.frameX, hud.frameY)
        r.scale(scale, scale)
        if (hud.hasBackground() && hud.showBackground) {
            r.rect(0f, 0f, w, h, hud.bgPolyColor.argb, hud.bgRadius)
            if (hud.hasBorder() && hud.borderEnabled) {
                r.rectOutline(0f, 0f, w, h, hud.borderPolyColor.argb, hud.bgRadius, hud.borderSize)
            }
        }
        r.translate(hud.padLeft, hud.padTop)
        root.place(0f, 0f)
        try {
            root.draw(ctx)
        } finally {
            r.restore()
        }
    }
}
