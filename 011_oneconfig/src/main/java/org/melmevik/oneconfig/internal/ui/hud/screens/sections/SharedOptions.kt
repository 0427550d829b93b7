package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.Weight

/**
 * The complete set of settings that can be edited on several HUDs together.
 */
object SharedOptions {
    /**
     * Sections list their options in this order. Ids should be unique because lookup by id takes
     * the first match. Text size is shown as a percentage: a scale of 1.5 reads as 150, and the
     * 25..500 range covers scales 0.25 to 5. A stored case index outside the enum is clamped to
     * the first or last entry, so it still reads as a valid choice.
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
            { it.getTextScale() * 100f },
            { h, v -> h.setTextScale(v / 100f) },
            "%",
        ),
        SharedModifiers(
            "modifiers", "Modifiers", SharedSection.Text, listOf(
                SharedFlag("Bold", "bold", { it.getTextBold() }, { h, v -> h.setTextBold(v) }),
                SharedFlag("Italic", "italic", { it.getTextItalic() }, { h, v -> h.setTextItalic(v) }),
                SharedFlag("Underline", "underline", { it.getTextUnderline() }, { h, v -> h.setTextUnderline(v) }),
            )
        ),
        SharedChoice(
            "textWeight", "Weight", SharedSection.Text, Weight.entries.toList(),
            { it.name },
            null,
            { it.getTextWeight() },
            { h, v -> h.setTextWeight(v) },
        ),
        SharedChoice(
            "caseType", "Case", SharedSection.Text, CaseType.entries.toList(),
            { it.name },
            { it.icon },
            { CaseType.entries[it.getCaseType().coerceIn(0, CaseType.entries.lastIndex)] },
            { h, v -> h.setCaseType(v.ordinal) },
        ),
        SharedColor(
            "textColor", "Text color", SharedSection.Text,
            { it.getTextColor() }, { h, v -> h.setTextColor(v) },
            { it.getTextChroma() }, { h, v -> h.setTextChroma(v) },
            { it.getTextChromaSpeed() }, { h, v -> h.setTextChromaSpeed(v) },
        ),
        SharedChoice(
            "shadow", "Shadow", SharedSection.Text, ShadowMode.entries,
            { it.title },
            null,
            {
                // Two stored booleans are folded into one three-way choice: Off, Full or Normal.
                when {
                    // Off is tested first, so a HUD with full shadow still set but shadow hidden
                    // reads as Off rather than Full.
                    !it.getShowShadow() -> ShadowMode.Off
                    // Reached only when shadow is shown, so the full flag decides between Full and
                    // Normal.
                    it.getFullShadow() -> ShadowMode.Full
                    else -> ShadowMode.Normal
                }
            },
            { h, v ->
                h.setShowShadow(v != ShadowMode.Off)
                // The stored show flag is read back, so choosing Off leaves the full-shadow flag
                // as it was. Normal and Full always write it, so Normal clears a Full left over
                // from before.
                if (h.getShowShadow()) h.setFullShadow(v == ShadowMode.Full)
            },
            true,
        ),
        SharedColor(
            "shadowColor", "Shadow color", SharedSection.Text,
            { it.getShadowColor() }, { h, v -> h.setShadowColor(v) },
            { it.getShadowChroma() }, { h, v -> h.setShadowChroma(v) },
            { it.getShadowChromaSpeed() }, { h, v -> h.setShadowChromaSpeed(v) },
            shownWhen = { it.getShowShadow() },
        ),
        SharedToggle(
            "showBackground", "Show background", SharedSection.Background,
            { it.getShowBackground() }, { h, v -> h.setShowBackground(v) },
        ),
        SharedAmount(
            "bgRadius", "Radius", SharedSection.Background, 0f, 32f, 1f,
            { it.getBgRadius() }, { h, v -> h.setBgRadius(v) },
            shownWhen = { it.getShowBackground() },
        ),
        SharedColor(
            "bgColor", "Color", SharedSection.Background,
            { it.getBgColor() }, { h, v -> h.setBgColor(v) },
            { it.getBgChroma() }, { h, v -> h.setBgChroma(v) },
            { it.getBgChromaSpeed() }, { h, v -> h.setBgChromaSpeed(v) },
            shownWhen = { it.getShowBackground() },
        ),
        SharedChoice(
            "merge", "Merge with neighbours", SharedSection.Background, MergeMode.entries,
            { it.title },
            null,
            {
                // Two stored booleans are folded into one three-way choice: Off, Diagonal or
                // Normal.
                when {
                    // Off is tested first, so a leftover diagonal flag on a HUD that does not
                    // merge reads as Off.
                    !it.getMergeBackground() -> MergeMode.Off
                    // Reached only when merging is on, so the diagonal flag decides between
                    // Diagonal and Normal.
                    it.getMergeDiagonally() -> MergeMode.Diagonal
                    else -> MergeMode.Normal
                }
            },
            { h, v ->
                h.setMergeBackground(v != MergeMode.Off)
                // The stored merge flag is read back, so choosing Off leaves the diagonal flag
                // untouched. Normal clears it and Diagonal sets it.
                if (h.getMergeBackground()) h.setMergeDiagonally(v == MergeMode.Diagonal)
            },
            true,
            ::mergesBackground,
            { it.getShowBackground() },
        ),
        SharedToggle(
            "keepBgWhenHidden", "Keep hidden", SharedSection.Background,
            { it.getKeepBgWhenHidden() }, { h, v -> h.setKeepBgWhenHidden(v) },
            appliesTo = ::mergesBackground,
            shownWhen = { it.getShowBackground() && (it.getMergeBackground() || onGroupBackground(it)) },
        ),
        SharedToggle(
            "borderEnabled", "Border", SharedSection.Background,
            { it.getBorderEnabled() }, { h, v -> h.setBorderEnabled(v) },
            appliesTo = ::hasBorderOptions,
        ),
        SharedAmount(
            "borderSize", "Border size", SharedSection.Background, 0f, 10f, .5f,
            { it.getBorderSize() }, { h, v -> h.setBorderSize(v) },
            appliesTo = ::hasBorderOptions,
            shownWhen = { it.getBorderEnabled() },
        ),
        SharedColor(
            "borderColor", "Border color", SharedSection.Background,
            { it.getBorderColor() }, { h, v -> h.setBorderColor(v) },
            { it.getBorderChroma() }, { h, v -> h.setBorderChroma(v) },
            { it.getBorderChromaSpeed() }, { h, v -> h.setBorderChromaSpeed(v) },
            appliesTo = ::hasBorderOptions,
            shownWhen = { it.getBorderEnabled() },
        ),
        SharedToggle(
            "showInF3", "Show in F3 Screen", SharedSection.Visibility,
            { it.getShowInF3() }, { h, v -> h.setShowInF3(v) },
        ),
        SharedToggle(
            "showInTab", "Show in Tab List", SharedSection.Visibility,
            { it.getShowInTab() }, { h, v -> h.setShowInTab(v) },
        ),
        SharedToggle(
            "showInScreens", "Show in GUIs", SharedSection.Visibility,
            { it.getShowInScreens() }, { h, v -> h.setShowInScreens(v) },
        ),
        SharedToggle(
            "showInChat", "Show in Chat", SharedSection.Visibility,
            { it.getShowInChat() }, { h, v -> h.setShowInChat(v) },
        ),
    )

    /**
     * This is a linear scan of the list. It returns null for an unknown id.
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
