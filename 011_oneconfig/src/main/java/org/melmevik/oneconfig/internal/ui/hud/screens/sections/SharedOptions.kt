/*
 * Holds one fixed, ordered list of settings that can be edited across several HUDs at once. Each
 * entry pairs a read lambda and a write lambda on a Hud with an id, a label and a SharedSection,
 * so the editor never touches Hud fields directly. A screen first narrows the list with the scope
 * helpers. An entry counts as shared only when its appliesTo check passes for every selected HUD,
 * and it is drawn when its shownWhen check passes for at least one of them. Filtering keeps list
 * order, so the order of entries in all is the order in which shared() returns them.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.Weight

/**
 * The complete set of settings that can be edited on several HUDs together.
 */
internal object SharedOptions {
    /**
     * Some entries convert between the stored value and the edited value. The textScale entry
     * reads the scale times 100 and divides by 100 on write, so a stored 1.5 appears as 150 with a
     * "%" suffix. The caseType entry stores an ordinal Int and clamps it into the CaseType range
     * before indexing, so a stored -1 reads as the first entry and a too-large value reads as the
     * last one. The shadow and merge choices each fold two Boolean fields into one three-way enum.
     */
    @JvmField
    val all: List<SharedOption> = listOf(
        SharedAmount(
            "padLeft", "Left", SharedSection.Padding, 0f, 100f, 1f,
            { it.padLeft },
            { h, v -> h.padLeft = v },
        ),
        SharedAmount(
            "padRight", "Right", SharedSection.Padding, 0f, 100f, 1f,
            { it.padRight },
            { h, v -> h.padRight = v },
        ),
        SharedAmount(
            "padTop", "Top", SharedSection.Padding, 0f, 100f, 1f,
            { it.padTop },
            { h, v -> h.padTop = v },
        ),
        SharedAmount(
            "padBottom", "Bottom", SharedSection.Padding, 0f, 100f, 1f,
            { it.padBottom },
            { h, v -> h.padBottom = v },
        ),
        SharedFontChoice(),
        SharedAmount(
            "textScale", "Size", SharedSection.Text, 25f, 500f, 5f,
            { it.textScale * 100f },
            { h, v -> h.textScale = v / 100f },
            "%",
        ),
        SharedModifiers(
            "modifiers", "Modifiers", SharedSection.Text, listOf(
                SharedFlag("Bold", "bold", { it.textBold }, { h, v -> h.textBold = v }),
                SharedFlag("Italic", "italic", { it.textItalic }, { h, v -> h.textItalic = v }),
                SharedFlag("Underline", "underline", { it.textUnderline }, { h, v -> h.textUnderline = v }),
            )
        ),
        SharedChoice(
            "textWeight", "Weight", SharedSection.Text, Weight.entries.toList(),
            { it.name },
            null,
            { it.textWeight },
            { h, v -> h.textWeight = v },
        ),
        SharedChoice(
            "caseType", "Case", SharedSection.Text, CaseType.entries.toList(),
            { it.name },
            { it.icon },
            { CaseType.entries[it.caseType.coerceIn(0, CaseType.entries.lastIndex)] },
            { h, v -> h.caseType = v.ordinal },
        ),
        SharedColor(
            "textColor", "Text color", SharedSection.Text,
            { it.textColor }, { h, v -> h.textColor = v },
            { it.textChroma }, { h, v -> h.textChroma = v },
            { it.textChromaSpeed }, { h, v -> h.textChromaSpeed = v },
        ),
        SharedChoice(
            "shadow", "Shadow", SharedSection.Text, ShadowMode.entries,
            { it.title },
            null,
            {
                // The branch order matters. showShadow is tested first, so a HUD with showShadow
                // false reads as Off even when fullShadow is still true.
                when {
                    !it.showShadow -> ShadowMode.Off
                    // fullShadow is only consulted once shadows are on, and it picks Full over
                    // Normal.
                    it.fullShadow -> ShadowMode.Full
                    else -> ShadowMode.Normal
                }
            },
            { h, v ->
                h.showShadow = v != ShadowMode.Off
                // fullShadow is written only when the new mode turns the shadow on. Choosing Off
                // clears showShadow but keeps the stored fullShadow. Choosing Normal or Full
                // always sets fullShadow explicitly.
                if (h.showShadow) h.fullShadow = v == ShadowMode.Full
            },
            true,
        ),
        SharedColor(
            "shadowColor", "Shadow color", SharedSection.Text,
            { it.shadowColor }, { h, v -> h.shadowColor = v },
            { it.shadowChroma }, { h, v -> h.shadowChroma = v },
            { it.shadowChromaSpeed }, { h, v -> h.shadowChromaSpeed = v },
            shownWhen = { it.showShadow },
        ),
        SharedToggle(
            "showBackground", "Show background", SharedSection.Background,
            { it.showBackground }, { h, v -> h.showBackground = v },
        ),
        SharedAmount(
            "bgRadius", "Radius", SharedSection.Background, 0f, 32f, 1f,
            { it.bgRadius }, { h, v -> h.bgRadius = v },
            shownWhen = { it.showBackground },
        ),
        SharedColor(
            "bgColor", "Color", SharedSection.Background,
            { it.bgColor }, { h, v -> h.bgColor = v },
            { it.bgChroma }, { h, v -> h.bgChroma = v },
            { it.bgChromaSpeed }, { h, v -> h.bgChromaSpeed = v },
            shownWhen = { it.showBackground },
        ),
        SharedChoice(
            "merge", "Merge with neighbours", SharedSection.Background, MergeMode.entries,
            { it.title },
            null,
            {
                // This works like the shadow choice. A false mergeBackground reads as Off whatever
                // mergeDiagonally holds, and otherwise mergeDiagonally picks Diagonal over Normal.
                when {
                    !it.mergeBackground -> MergeMode.Off
                    it.mergeDiagonally -> MergeMode.Diagonal
                    else -> MergeMode.Normal
                }
            },
            { h, v ->
                h.mergeBackground = v != MergeMode.Off
                // mergeDiagonally changes only when merging stays enabled, so switching to Off
                // leaves the previous diagonal setting stored in the HUD.
                if (h.mergeBackground) h.mergeDiagonally = v == MergeMode.Diagonal
            },
            true,
            ::mergesBackground,
            { it.showBackground },
        ),
        SharedToggle(
            "keepBgWhenHidden", "Keep hidden", SharedSection.Background,
            { it.keepBgWhenHidden }, { h, v -> h.keepBgWhenHidden = v },
            appliesTo = ::mergesBackground,
            shownWhen = { it.showBackground && (it.mergeBackground || onGroupBackground(it)) },
        ),
        SharedToggle(
            "borderEnabled", "Border", SharedSection.Background,
            { it.borderEnabled }, { h, v -> h.borderEnabled = v },
            appliesTo = ::hasBorderOptions,
        ),
        SharedAmount(
            "borderSize", "Border size", SharedSection.Background, 0f, 10f, .5f,
            { it.borderSize }, { h, v -> h.borderSize = v },
            appliesTo = ::hasBorderOptions,
            shownWhen = { it.borderEnabled },
        ),
        SharedColor(
            "borderColor", "Border color", SharedSection.Background,
            { it.borderColor }, { h, v -> h.borderColor = v },
            { it.borderChroma }, { h, v -> h.borderChroma = v },
            { it.borderChromaSpeed }, { h, v -> h.borderChromaSpeed = v },
            appliesTo = ::hasBorderOptions,
            shownWhen = { it.borderEnabled },
        ),
        SharedToggle(
            "showInF3", "Show in F3 Screen", SharedSection.Visibility,
            { it.showInF3 }, { h, v -> h.showInF3 = v },
        ),
        SharedToggle(
            "showInTab", "Show in Tab List", SharedSection.Visibility,
            { it.showInTab }, { h, v -> h.showInTab = v },
        ),
        SharedToggle(
            "showInScreens", "Show in GUIs", SharedSection.Visibility,
            { it.showInScreens }, { h, v -> h.showInScreens = v },
        ),
        SharedToggle(
            "showInChat", "Show in Chat", SharedSection.Visibility,
            { it.showInChat }, { h, v -> h.showInChat = v },
        ),
    )

    /**
     * Scans all in order and returns the first entry whose id equals the argument, or null when
     * none matches. A duplicated id would therefore resolve to the earlier entry.
     */
    @JvmStatic
    fun find(id: String): SharedOption? = all.firstOrNull { it.id == id }

    // ============================================================
    // Scope
    // ============================================================

    /** Whether [option] applies to every HUD in [huds]; false when [huds] is empty. */
    @JvmStatic
    fun isShared(option: SharedOption, huds: Collection<Hud>): Boolean =
        huds.isNotEmpty() && huds.all { option.appliesTo(it) }

    /** Whether any option in a section of [tab] is shared by all [huds]. */
    @JvmStatic
    fun anyShared(tab: SharedTab, huds: Collection<Hud>): Boolean =
        all.any { it.section.tab == tab && isShared(it, huds) }

    /** Whether [option] should be drawn for at least one of [huds]. */
    @JvmStatic
    fun isShown(option: SharedOption, huds: Collection<Hud>): Boolean =
        huds.any { option.shownWhen(it) }

    /** Every option of [section] that is shared by all [huds]. */
    @JvmStatic
    fun shared(section: SharedSection, huds: Collection<Hud>): List<SharedOption> =
        all.filter { it.section == section && isShared(it, huds) }
}
