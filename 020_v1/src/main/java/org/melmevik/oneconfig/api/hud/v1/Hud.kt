package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.reflect.KMutableProperty0
import org.melmevik.compose.layout.PolyAlign
import org.melmevik.compose.render.PolyColor
import org.melmevik.compose.render.PolyFont
import org.melmevik.oneconfig.api.config.v1.Properties
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.Tree
import org.melmevik.oneconfig.api.config.v1.copy
import org.melmevik.oneconfig.api.config.v1.treeFromObject
import org.melmevik.oneconfig.api.ui.v1.keybind.KeyPressMode
import org.melmevik.oneconfig.api.ui.v1.keybind.KeyPressState
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind

/** The category a HUD is listed under: the config categories. */
typealias Category = org.melmevik.oneconfig.api.config.v1.Config.Category

/**
 * A HUD element: a mod declares one by subclassing this and writing its [Content], then registers it with
 * [HudManager.register]. The player places it ([x], [y], anchors), scales, locks, groups, styles, hides and toggles it;
 * [HudManager] draws it over the game each frame.
 *
 * Every property below is also a config option of the HUD's [tree], under the property's own name, and is saved with
 * it. Subclasses add options of their own as fields carrying the config option annotations.
 */
abstract class Hud(
    val id: String,
    val title: String,
    val category: Category,
) {
    /** A short description for the HUD library and search. */
    open val description: String? = null

    /** Extra words search finds this HUD by. */
    open val searchTags: List<String> = emptyList()

    /** The id of the mod that registered this HUD. */
    var configId: String? = null
        internal set

    /** The HUD's options (its properties below and its subclass's annotated fields); built when it is registered. */
    var tree: Tree? = null
        internal set

    /** Copies of registered keybinds made when this HUD was cloned from another. */
    val clonedKeybinds: MutableCollection<OneConfigKeybind> = ArrayList()

    /** What the HUD shows. Text goes through [Text]. */
    @Composable
    abstract fun Content()

    /** The smallest size of the HUD's body in unscaled px, before padding. */
    open fun minimumSize(): Pair<Float, Float> = 0f to 0f

    /** Whether the player may scale this HUD. */
    open val supportsScale: Boolean get() = true

    /** Nanoseconds between updates of the HUD's content; 0 or less when unknown. */
    open fun updateFrequency(): Long = 0L

    /** Whether this HUD can draw a background (and so take background styles). */
    open fun hasBackground(): Boolean = true

    /** Whether this HUD can draw a border around its background. */
    open fun hasBorder(): Boolean = hasBackground()

    /** Whether this HUD has border options of its own rather than the shared ones. */
    open val hasBuiltInBorderOptions: Boolean get() = false

    /** Whether this HUD's background may be merged with its neighbours'. */
    open fun canMergeBackground(): Boolean = hasBackground()

    /** Whether the HUD still shows in previews behind the config menu. */
    open val previewsBehindMenu: Boolean get() = true

    // ---- Visibility -----------------------------------------------------------------------------------------

    var hudEnabled: Boolean by mutableStateOf(true)
    var hidden: Boolean by mutableStateOf(false)
    var showInF3: Boolean by mutableStateOf(false)
    var showInTab: Boolean by mutableStateOf(true)
    var showInScreens: Boolean by mutableStateOf(true)
    var showInChat: Boolean by mutableStateOf(true)

    /** Reasons other HUDs gave for hiding this one ([suppress]), keyed by handle. */
    internal val suppressions = androidx.compose.runtime.mutableStateMapOf<Any, String>()

    /** Whether the HUD is drawn now: enabled, not hidden and not suppressed. */
    val isVisible: State<Boolean> = derivedStateOf { hudEnabled && !hidden && suppressions.isEmpty() }

    val effectivelyHidden: Boolean get() = !isVisible.value

    private val toggleKeyState = mutableIntStateOf(-1)

    /** The key that shows and hides the HUD: its code, or -1 when unbound. */
    var toggleKey: Int
        get() = toggleKeyState.intValue
        set(value) {
            toggleKeyState.intValue = value
            toggleKeybind.keyCodes = if (value < 0) null else intArrayOf(value)
        }

    /** How the toggle key acts: 0 toggles on each press, 1 shows the HUD only while held. */
    var showKey: Int by mutableIntStateOf(0)

    /** The keybind of [toggleKey]; its action is [onToggleKeybind]. */
    val toggleKeybind: OneConfigKeybind = OneConfigKeybind(null, null, 0, 0L, this::onToggleKeybind)

    /** The visibility key (the settings panel's name for [toggleKeybind]). */
    val visibilityKeybind: OneConfigKeybind get() = toggleKeybind

    /** Whether the HUD's visibility key acts in a mode the player picks ([visibilityKeyMode]). */
    fun hasVisibilityKeyMode(): Boolean = true

    /** How the visibility key acts, kept in [showKey]: 0 toggle, 1 held (shown only while held), 2 quick press. */
    var visibilityKeyMode: KeyPressMode
        get() = when (showKey) {
            1 -> KeyPressMode.Held
            2 -> KeyPressMode.QuickPress
            else -> KeyPressMode.Toggle
        }
        set(value) {
            showKey = when (value) {
                KeyPressMode.Toggle -> 0
                KeyPressMode.Held -> 1
                KeyPressMode.QuickPress -> 2
            }
        }

    /** In quick-press mode, a press held longer than this (ms) puts the HUD back as it was on release. */
    var visibilityKeyHoldThreshold: Int by mutableIntStateOf(300)

    private val visibilityKeyPress = KeyPressState()

    /** The toggle key's action: shows or hides the HUD as [visibilityKeyMode] says. Returns whether it handled the input. */
    open fun onToggleKeybind(pressed: Boolean): Boolean {
        val mode = visibilityKeyMode
        if (visibilityKeyPress.input(pressed, mode, visibilityKeyHoldThreshold.toLong())) {
            hidden = if (mode == KeyPressMode.Held) !visibilityKeyPress.active else !hidden
        }
        return true
    }

    /** Shows the HUD again after its toggle key hid it. */
    fun resetVisibilityKey() {
        visibilityKeyPress.reset()
        hidden = false
    }

    // ---- Placement --------------------------------------------------------------------------------------------

    /** Where the HUD's top-left corner sits, in GUI px. */
    var x: Float by mutableFloatStateOf(0f)
    var y: Float by mutableFloatStateOf(0f)
    var locked: Boolean by mutableStateOf(false)

    /** A place given to the HUD from outside the editor (by its mod), or null while there is none. */
    var externalPlacement: ExternalPlacement? by mutableStateOf(null)

    /** What a placement from outside the editor did to the HUD: moved it, scaled it. */
    class ExternalPlacement(val moved: Boolean, val scaled: Boolean)
    var movedByPlayer: Boolean by mutableStateOf(false)
    var groupPath: String by mutableStateOf("")
    var groupBackground: String by mutableStateOf("")
    var customScale: Float by mutableFloatStateOf(1f)
    var useGuiScale: Boolean by mutableStateOf(true)
    var fixedGuiScale: Float by mutableFloatStateOf(1f)
    var staticWidth: Boolean by mutableStateOf(false)
    var staticW: Float by mutableFloatStateOf(0f)
    var staticH: Float by mutableFloatStateOf(0f)
    var alignment: PolyAlign by mutableStateOf(PolyAlign.TopLeft)
    var growthAnchor: HudAnchor by mutableStateOf(HudAnchor.Auto)

    /**
     * The point that stays put when the HUD's size changes: [growthAnchor], or for [HudAnchor.Auto] the point of the
     * screen third the HUD's centre lies in (a HUD on the right grows to the left).
     */
    val effectiveGrowthAnchor: HudAnchor
        get() {
            if (growthAnchor != HudAnchor.Auto) return growthAnchor
            val w = HudManager.guiScreenWidth
            val h = HudManager.guiScreenHeight
            if (w <= 0f || h <= 0f) return HudAnchor.TopLeft
            val cx = x + scaledWidth / 2f
            val cy = y + scaledHeight / 2f
            val col = if (cx < w / 3f) 0 else if (cx < w * 2f / 3f) 1 else 2
            val row = if (cy < h / 3f) 0 else if (cy < h * 2f / 3f) 1 else 2
            return HudAnchor.entries[1 + row * 3 + col]
        }

    /** Changes [growthAnchor]; the HUD stays where it is on screen. */
    fun setGrowthAnchorKeepingPosition(anchor: HudAnchor) {
        growthAnchor = anchor
    }

    /** Moves the HUD's top-left corner to ([x], [y]) in GUI px. */
    fun setAbsolutePosition(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    /** Whether [other] is this HUD (HUDs are not anchored to one another here). */
    fun anchorChainContains(other: Hud): Boolean = other === this

    /** Whether the HUD is pinned to a screen edge or centre rather than free. */
    val isAnchored: Boolean get() = growthAnchor != HudAnchor.Auto

    fun onEditorDragStart() {}

    fun onEditorDragEnd() {
        movedByPlayer = true
    }

    /** Re-measures the HUD on the next frame. */
    fun updateAndRecalculate() {
        HudManager.invalidate()
    }

    /** The scale the HUD is drawn at: its own, times the fixed GUI scale when it does not follow the game's. */
    val effectiveScale: Float
        get() {
            val s = if (supportsScale) customScale else 1f
            if (useGuiScale) return s
            val gui = HudManager.guiScale
            return if (gui > 0f) s * fixedGuiScale / gui else s
        }

    // The last drawn frame, in GUI px (see HudManager.render).
    var frameX: Float = 0f
        internal set
    var frameY: Float = 0f
        internal set
    var frameEffectiveScale: Float = 1f
        internal set

    /** The body's size (content plus padding) in unscaled px, as last drawn. */
    var renderedW: Float by mutableFloatStateOf(0f)
        internal set
    var renderedH: Float by mutableFloatStateOf(0f)
        internal set

    val scaledWidth: Float get() = renderedW * effectiveScale
    val scaledHeight: Float get() = renderedH * effectiveScale

    // ---- Text style -------------------------------------------------------------------------------------------

    var font: Font by mutableStateOf(Font.Minecraft)

    /** A custom font family, or "" for [font]. */
    var fontFamily: String by mutableStateOf("")
    var textScale: Float by mutableFloatStateOf(1f)
    var textWeight: Weight by mutableStateOf(Weight.Regular)

    /** 0 as typed, 1 UPPER, 2 lower. */
    var caseType: Int by mutableIntStateOf(0)
    var textBold: Boolean by mutableStateOf(false)
    var textItalic: Boolean by mutableStateOf(false)
    var textUnderline: Boolean by mutableStateOf(false)

    /** 0 left, 1 centre, 2 right, within the HUD's width. */
    var textAlign: Int by mutableIntStateOf(0)
    var textPolyColor: PolyColor by mutableStateOf(PolyColor(0xFFFFFFFF.toInt()))
    var showShadow: Boolean by mutableStateOf(false)
    var fullShadow: Boolean by mutableStateOf(false)
    var shadowPolyColor: PolyColor by mutableStateOf(PolyColor(0x40000000))
    var shadowOffsetX: Float by mutableFloatStateOf(2f)
    var shadowOffsetY: Float by mutableFloatStateOf(2f)

    /** The Poppins face of [textWeight] (and [textItalic]), used when [font] is [Font.Poppins]. */
    val poppinsFontName: String?
        get() {
            val w = when (HudFonts.weightOf(this)) {
                100 -> "Thin"
                500 -> "Medium"
                700 -> "Bold"
                900 -> "Black"
                else -> "Regular"
            }
            return if (!textItalic) "Poppins-$w" else if (w == "Regular") "Poppins-Italic" else "Poppins-${w}Italic"
        }

    var textColor: Int
        get() = textPolyColor.rawArgb
        set(value) { textPolyColor = textPolyColor.copy(argb = value) }
    var textChroma: Boolean
        get() = textPolyColor.chroma
        set(value) { textPolyColor = textPolyColor.copy(chroma = value) }
    var textChromaSpeed: Float
        get() = textPolyColor.chromaSpeed
        set(value) { textPolyColor = textPolyColor.copy(chromaSpeed = value) }
    var shadowColor: Int
        get() = shadowPolyColor.rawArgb
        set(value) { shadowPolyColor = shadowPolyColor.copy(argb = value) }
    var shadowChroma: Boolean
        get() = shadowPolyColor.chroma
        set(value) { shadowPolyColor = shadowPolyColor.copy(chroma = value) }
    var shadowChromaSpeed: Float
        get() = shadowPolyColor.chromaSpeed
        set(value) { shadowPolyColor = shadowPolyColor.copy(chromaSpeed = value) }

    // ---- Background and border --------------------------------------------------------------------------------

    var showBackground: Boolean by mutableStateOf(true)
    var bgPolyColor: PolyColor by mutableStateOf(PolyColor(0x80000000.toInt()))
    var bgRadius: Float by mutableFloatStateOf(4f)
    var padTop: Float by mutableFloatStateOf(4f)
    var padBottom: Float by mutableFloatStateOf(4f)
    var padLeft: Float by mutableFloatStateOf(4f)
    var padRight: Float by mutableFloatStateOf(4f)
    var mergeBackground: Boolean by mutableStateOf(false)
    var mergeDiagonally: Boolean by mutableStateOf(false)
    var mergeAcrossColours: Boolean by mutableStateOf(false)
    var keepBgWhenHidden: Boolean by mutableStateOf(false)
    var borderEnabled: Boolean by mutableStateOf(false)
    var borderPolyColor: PolyColor by mutableStateOf(PolyColor(0xFF000000.toInt()))
    var borderSize: Float by mutableFloatStateOf(1f)

    var bgColor: Int
        get() = bgPolyColor.rawArgb
        set(value) { bgPolyColor = bgPolyColor.copy(argb = value) }
    var bgChroma: Boolean
        get() = bgPolyColor.chroma
        set(value) { bgPolyColor = bgPolyColor.copy(chroma = value) }
    var bgChromaSpeed: Float
        get() = bgPolyColor.chromaSpeed
        set(value) { bgPolyColor = bgPolyColor.copy(chromaSpeed = value) }
    var borderColor: Int
        get() = borderPolyColor.rawArgb
        set(value) { borderPolyColor = borderPolyColor.copy(argb = value) }
    var borderChroma: Boolean
        get() = borderPolyColor.chroma
        set(value) { borderPolyColor = borderPolyColor.copy(chroma = value) }
    var borderChromaSpeed: Float
        get() = borderPolyColor.chromaSpeed
        set(value) { borderPolyColor = borderPolyColor.copy(chromaSpeed = value) }

    // ---- Text content -----------------------------------------------------------------------------------------

    /** Draws [text] (one or more lines) in this HUD's text style. */
    @Composable
    fun Text(text: String) {
        val name = HudFonts.nameOf(this)
        if (name == null) {
            Text({ text.lines().map { listOf(TextRun(it)) } })
            return
        }
        val spec = PoppinsTextSpec(
            PolyFont(name, 8f * textScale), textPolyColor, shadowPolyColor.takeIf { showShadow }, fullShadow,
            textScale, shadowOffsetX, shadowOffsetY, textUnderline,
        )
        val shown = applyCase(text, caseType)
        ComposeNode<PoppinsTextNode, Applier<Any>>(::PoppinsTextNode) {
            set(shown) { this.text = { it } }
            set(spec) { this.spec = it }
        }
    }

    /**
     * Draws rich text: [lines] gives one list of [TextRun]s per line, each run with its own colour and flags; with
     * [cells], rows of cells instead, whose columns line up when [alignColumns] is set.
     */
    @Composable
    fun Text(
        lines: () -> List<List<TextRun>>,
        cells: (() -> List<List<List<TextRun>>>)? = null,
        alignColumns: Boolean = false,
    ) {
        val spec = RunTextSpec(
            HudFonts.nameOf(this), HudFonts.keysOf(this), textBold, textItalic, textUnderline, textScale,
            textPolyColor, shadowPolyColor.takeIf { showShadow }, fullShadow, shadowOffsetX, shadowOffsetY, caseType,
            alignColumns, textAlign.coerceIn(0, 2) / 2f,
        )
        ComposeNode<RunTextNode, Applier<Any>>(::RunTextNode) {
            set(lines) { this.lines = it }
            set(cells) { this.cells = it }
            set(spec) { this.spec = it }
        }
    }

    // ---- Options ----------------------------------------------------------------------------------------------

    /**
     * Builds [tree] under the id [treeId] (its file name): the subclass's annotated options, then the HUD's own, each
     * under its property's name.
     */
    internal fun makeTree(treeId: String): Tree {
        val t = treeFromObject(this, treeId)
        for (p in listOf(
            make(this::hudEnabled), make(this::hidden), make(this::showInF3), make(this::showInTab),
            make(this::showInScreens), make(this::showInChat), make(this::toggleKey), make(this::showKey), make(this::visibilityKeyHoldThreshold),
            make(this::x), make(this::y), make(this::locked), make(this::movedByPlayer), make(this::groupPath),
            make(this::groupBackground), make(this::customScale), make(this::useGuiScale), make(this::fixedGuiScale),
            make(this::staticWidth), make(this::staticW), make(this::staticH), make(this::alignment),
            make(this::growthAnchor), make(this::font), make(this::fontFamily), make(this::textScale),
            make(this::textWeight), make(this::caseType), make(this::textBold), make(this::textItalic),
            make(this::textUnderline), make(this::textAlign), make(this::textColor), make(this::textChroma),
            make(this::textChromaSpeed), make(this::showShadow), make(this::fullShadow), make(this::shadowColor),
            make(this::shadowChroma), make(this::shadowChromaSpeed), make(this::shadowOffsetX),
            make(this::shadowOffsetY), make(this::showBackground), make(this::bgColor), make(this::bgChroma),
            make(this::bgChromaSpeed), make(this::bgRadius), make(this::padTop), make(this::padBottom),
            make(this::padLeft), make(this::padRight), make(this::mergeBackground), make(this::mergeDiagonally),
            make(this::mergeAcrossColours), make(this::keepBgWhenHidden), make(this::borderEnabled),
            make(this::borderColor), make(this::borderChroma), make(this::borderChromaSpeed), make(this::borderSize),
        )) t.put(p)
        return t
    }

    private inline fun <reified T : Any> make(ref: KMutableProperty0<T>): Property<T> =
        Properties.functional({ ref.get() }, { ref.set(it) }, ref.name, ref.name, null, T::class.javaPrimitiveType ?: T::class.java)

    /** Saves the HUD's options. */
    fun save() {
        HudManager.save(this)
    }

    override fun toString(): String = "Hud($id, $title)"
}
