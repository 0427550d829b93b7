/*
 * Defines the fixed, ordered catalogue of HUD properties that can be edited on several HUDs at
 * once, grouped into padding, text, background and visibility sections. Each entry pairs an id, a
 * label and a section with lambdas that read a value from one Hud and write a new value back. Some
 * entries also take an appliesTo test and a shownWhen test. The query functions all filter that
 * one list. An option counts as shared only when the selection is non-empty and every HUD passes
 * its appliesTo test, but it is shown as soon as any single HUD passes its shownWhen test. Callers
 * always receive options in list order.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import org.melmevik.oneconfig.api.hud.v1.Font
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.Weight

/**
 * Several entries translate between storage and the editor. Text scale is stored as a fraction and
 * edited as a percentage, so a stored 1.5 reads as 150 and writing 150 stores 1.5. The case picker
 * clamps the stored integer into CaseType's index range, so a negative value reads as the first
 * entry and a value past the end reads as the last; writing stores the chosen ordinal. Keep hidden
 * is shown only for a drawn background that is merged or sits on a group background. The border
 * entries apply only to HUDs that pass ownsBackground.
 */
object SharedOptions {

    /** Every option that can be edited on several selected HUDs at once, in display order. */
    @JvmField
    val all: List<SharedOption> = listOf(
        // --- layout
        SharedAmount("padLeft", "Left", SharedSection.Padding, 0f, 100f, 1f, { it.padLeft }, { h, v -> h.padLeft = v }),
        SharedAmount("padRight", "Right", SharedSection.Padding, 0f, 100f, 1f, { it.padRight }, { h, v -> h.padRight = v }),
        SharedAmount("padTop", "Top", SharedSection.Padding, 0f, 100f, 1f, { it.padTop }, { h, v -> h.padTop = v }),
        SharedAmount("padBottom", "Bottom", SharedSection.Padding, 0f, 100f, 1f, { it.padBottom }, { h, v -> h.padBottom = v }),

        // --- text
        enumChoice<Font>(
            id = "font",
            label = "Font",
            section = SharedSection.Text,
            read = { it.font },
            write = { h, v -> h.font = v },
        ),
        SharedAmount("textScale", "Size", SharedSection.Text, 25f, 500f, 5f, { it.textScale * 100f }, { h, v -> h.textScale = v / 100f }, "%"),
        SharedModifiers(
            "modifiers",
            "Modifiers",
            SharedSection.Text,
            listOf(
                SharedFlag("Bold", "bold", { it.textBold }, { h, v -> h.textBold = v }),
                SharedFlag("Italic", "italic", { it.textItalic }, { h, v -> h.textItalic = v }),
                SharedFlag("Underline", "underline", { it.textUnderline }, { h, v -> h.textUnderline = v }),
            ),
        ),
        enumChoice<Weight>(
            id = "textWeight",
            label = "Weight",
            section = SharedSection.Text,
            read = { it.textWeight },
            write = { h, v -> h.textWeight = v },
        ),
        enumChoice<CaseType>(
            id = "caseType",
            label = "Case",
            section = SharedSection.Text,
            icon = { it.icon },
            read = { CaseType.entries[it.caseType.coerceIn(0, CaseType.entries.lastIndex)] },
            write = { h, v -> h.caseType = v.ordinal },
        ),
        SharedColor(
            "textColor",
            "Text color",
            SharedSection.Text,
            { it.textColor },
            { h, v -> h.textColor = v },
            { it.textChroma },
            { h, v -> h.textChroma = v },
            { it.textChromaSpeed },
            { h, v -> h.textChromaSpeed = v },
        ),
        // The shadow mode is one picker rather than the two booleans it is stored as.
        SharedChoice(
            "shadow",
            "Shadow",
            SharedSection.Text,
            ShadowMode.entries,
            { it.title },
            null,
            { if (!it.showShadow) ShadowMode.Off else if (it.fullShadow) ShadowMode.Full else ShadowMode.Normal },
            { h, v -> h.showShadow = v != ShadowMode.Off; if (h.showShadow) h.fullShadow = v == ShadowMode.Full },
            true,
        ),
        // Only shown while the shadow is turned on.
        SharedColor(
            "shadowColor",
            "Shadow color",
            SharedSection.Text,
            { it.shadowColor },
            { h, v -> h.shadowColor = v },
            { it.shadowChroma },
            { h, v -> h.shadowChroma = v },
            { it.shadowChromaSpeed },
            { h, v -> h.shadowChromaSpeed = v },
            shownWhen = { it.showShadow },
        ),

        // --- background
        SharedToggle(
            "showBackground",
            "Show background",
            SharedSection.Background,
            { it.showBackground },
            { h, v -> h.showBackground = v },
        ),
        SharedAmount(
            "bgRadius",
            "Radius",
            SharedSection.Background,
            0f,
            32f,
            1f,
            { it.bgRadius },
            { h, v -> h.bgRadius = v },
            shownWhen = { it.showBackground },
        ),
        SharedColor(
            "bgColor",
            "Color",
            SharedSection.Background,
            { it.bgColor },
            { h, v -> h.bgColor = v },
            { it.bgChroma },
            { h, v -> h.bgChroma = v },
            { it.bgChromaSpeed },
            { h, v -> h.bgChromaSpeed = v },
            shownWhen = { it.showBackground },
        ),
        // Stored as `mergeBackground`/`mergeDiagonally`, edited as one Off/Normal/Diagonal picker.
        // Only shown when the background is drawn.
        SharedChoice(
            "merge",
            "Merge with neighbours",
            SharedSection.Background,
            MergeMode.entries,
            { it.title },
            null,
            { if (!it.mergeBackground) MergeMode.Off else if (it.mergeDiagonally) MergeMode.Diagonal else MergeMode.Normal },
            { h, v ->
                h.mergeBackground = v != MergeMode.Off
                // mergeDiagonally is written only while merging is on, so choosing Off leaves the
                // last diagonal setting in place. For example, picking Diagonal sets both flags
                // true. Picking Off then sets mergeBackground false but leaves mergeDiagonally
                // true, and the read still yields Off because mergeBackground is checked first.
                // Picking Normal afterwards sets mergeBackground true and resets mergeDiagonally
                // to false. The shadow picker follows the same pattern with showShadow and
                // fullShadow.
                if (h.mergeBackground) h.mergeDiagonally = v == MergeMode.Diagonal
            },
            true,
            ::ownsBackground,
            { it.showBackground },
        ),
        // Only relevant for a drawn background that is merged or sits on a group background.
        SharedToggle(
            "keepBgWhenHidden",
            "Keep hidden",
            SharedSection.Background,
            { it.keepBgWhenHidden },
            { h, v -> h.keepBgWhenHidden = v },
            ::ownsBackground,
            { it.showBackground && (it.mergeBackground || onGroupBackground(it)) },
        ),
        SharedToggle(
            "borderEnabled",
            "Border",
            SharedSection.Background,
            { it.borderEnabled },
            { h, v -> h.borderEnabled = v },
            ::ownsBackground,
        ),
        SharedAmount(
            "borderSize",
            "Border size",
            SharedSection.Background,
            0f,
            10f,
            .5f,
            { it.borderSize },
            { h, v -> h.borderSize = v },
            appliesTo = ::ownsBackground,
            shownWhen = { it.borderEnabled },
        ),
        SharedColor(
            "borderColor",
            "Border color",
            SharedSection.Background,
            { it.borderColor },
            { h, v -> h.borderColor = v },
            { it.borderChroma },
            { h, v -> h.borderChroma = v },
            { it.borderChromaSpeed },
            { h, v -> h.borderChromaSpeed = v },
            ::ownsBackground,
            { it.borderEnabled },
        ),

        // --- visibility
        SharedToggle(
            "showInF3",
            "Show in F3 Screen",
            SharedSection.Visibility,
            { it.showInF3 },
            { h, v -> h.showInF3 = v },
        ),
        SharedToggle(
            "showInTab",
            "Show in Tab List",
            SharedSection.Visibility,
            { it.showInTab },
            { h, v -> h.showInTab = v },
        ),
        SharedToggle(
            "showInScreens",
            "Show in GUIs",
            SharedSection.Visibility,
            { it.showInScreens },
            { h, v -> h.showInScreens = v },
        ),
        SharedToggle(
            "showInChat",
            "Show in Chat",
            SharedSection.Visibility,
            { it.showInChat },
            { h, v -> h.showInChat = v },
        ),
    )

    /**
     * Scans the list in order and returns the entry with exactly this id, or null when no entry
     * matches. Every id in the list is distinct, so at most one entry can match.
     */
    @JvmStatic
    fun find(id: String): SharedOption? = all.firstOrNull { it.id == id }

    /**
     * A property is shown as shared only when **every** chosen HUD applies it.
     */
    @JvmStatic
    fun isShared(option: SharedOption, huds: Collection<Hud>): Boolean =
        huds.isNotEmpty() && huds.all(option.appliesTo)

    /** true if [tab] has at least one option shared by all of [huds]. */
    @JvmStatic
    fun anyShared(tab: SharedTab, huds: Collection<Hud>): Boolean =
        all.any { it.section.tab == tab && isShared(it, huds) }

    /** true if at least one of [huds] currently wants [option] shown. */
    @JvmStatic
    fun isShown(option: SharedOption, huds: Collection<Hud>): Boolean =
        huds.any(option.shownWhen)

    /**
     * Returns only this section's options that every HUD applies, in list order. An empty
     * selection yields an empty list because isShared fails when there are no HUDs. By contrast,
     * isShown on an empty selection is simply false. anyShared returns true exactly when this
     * function would return a non-empty list for at least one section belonging to that tab.
     */
    @JvmStatic
    fun shared(section: SharedSection, huds: Collection<Hud>): List<SharedOption> =
        all.filter { it.section == section && isShared(it, huds) }
}
