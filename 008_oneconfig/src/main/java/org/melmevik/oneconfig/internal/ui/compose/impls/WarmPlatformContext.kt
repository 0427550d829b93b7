package org.melmevik.oneconfig.internal.ui.compose.impls

import androidx.compose.ui.UiMediaScope
import androidx.compose.ui.autofill.AutofillManager
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.platform.AccessibilityManager
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.PlatformArchitectureComponentsOwner
import androidx.compose.ui.platform.PlatformContext
import androidx.compose.ui.platform.PlatformDragAndDropManager
import androidx.compose.ui.platform.PlatformOutOfFrameExecutor
import androidx.compose.ui.platform.PlatformPrefetchScheduler
import androidx.compose.ui.platform.PlatformScreenReader
import androidx.compose.ui.platform.PlatformTextInputMethodRequest
import androidx.compose.ui.platform.PlatformWindowInsets
import androidx.compose.ui.platform.SoundEffect
import androidx.compose.ui.platform.TaskDispatchers
import androidx.compose.ui.platform.TextToolbar
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.PlatformTextInputService
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.IntSize

/**
 * The [PlatformContext] used for the warm-up pass. Only [windowInfo] is overridden, reporting a focused window with a fixed
 * container size; every other member forwards to [PlatformContext.Empty].
 */
private class WarmPlatformContext(size: IntSize) : PlatformContext {
    /**
     * Each instance owns its own Empty context, so anything written through the forwarded members
     * stays in this instance.
     */
    private val delegate = PlatformContext.Empty()

    /**
     * Coordinate conversion is left to the delegate; the fixed container size plays no part in it.
     */
    override fun convertLocalToWindowPosition(localPosition: Offset): Offset =
        delegate.convertLocalToWindowPosition(localPosition)

    override fun convertWindowToLocalPosition(positionInWindow: Offset): Offset =
        delegate.convertWindowToLocalPosition(positionInWindow)

    override fun convertLocalToScreenPosition(localPosition: Offset): Offset =
        delegate.convertLocalToScreenPosition(localPosition)

    override fun convertScreenToLocalPosition(positionOnScreen: Offset): Offset =
        delegate.convertScreenToLocalPosition(positionOnScreen)

    /**
     * Typed Nothing, so this call never returns normally: the delegate either keeps suspending or
     * throws.
     */
    override suspend fun startInputMethod(request: PlatformTextInputMethodRequest): Nothing =
        delegate.startInputMethod(request)

    override fun setPointerIcon(pointerIcon: PointerIcon) = delegate.setPointerIcon(pointerIcon)

    /**
     * The result comes from the delegate and is independent of isWindowFocused, which stays true
     * either way.
     */
    override fun requestFocus(): Boolean = delegate.requestFocus()

    override fun voteFrameRate(frameRate: Float, frameRateCategory: Float) =
        delegate.voteFrameRate(frameRate, frameRateCategory)

    /**
     * Forwarded members are getters rather than stored values, so each read goes to the delegate
     * again and follows any change there.
     */
    override val taskDispatchers: TaskDispatchers
        get() = delegate.taskDispatchers

    override val screenReader: PlatformScreenReader
        get() = delegate.screenReader

    override val architectureComponentsOwner: PlatformArchitectureComponentsOwner
        get() = delegate.architectureComponentsOwner

    override val isWindowTransparent: Boolean
        get() = delegate.isWindowTransparent

    override val hasNonTranslationComponents: Boolean
        get() = delegate.hasNonTranslationComponents

    override val measureDrawLayerBounds: Boolean
        get() = delegate.measureDrawLayerBounds

    override val localeList: LocaleList
        get() = delegate.localeList

    override val viewConfiguration: ViewConfiguration
        get() = delegate.viewConfiguration

    override val inputModeManager: InputModeManager
        get() = delegate.inputModeManager

    override val textInputService: PlatformTextInputService
        get() = delegate.textInputService

    override val textToolbar: TextToolbar
        get() = delegate.textToolbar

    override val hapticFeedback: HapticFeedback
        get() = delegate.hapticFeedback

    override val parentFocusManager: FocusManager
        get() = delegate.parentFocusManager

    override val dragAndDropManager: PlatformDragAndDropManager
        get() = delegate.dragAndDropManager

    /**
     * Built once per instance: focus always reads true and the container size stays at the
     * constructor value.
     */
    override val windowInfo: WindowInfo = object : WindowInfo {
        override val isWindowFocused: Boolean
            get() = true

        override val containerSize: IntSize = size
    }

    override val windowInsets: PlatformWindowInsets
        get() = delegate.windowInsets

    /**
     * Both directions go to the delegate, so a read after a write returns whatever the delegate
     * kept.
     */
    override var isKeepScreenOnEnabled: Boolean
        get() = delegate.isKeepScreenOnEnabled
        set(value) {
            delegate.isKeepScreenOnEnabled = value
        }

    override val rootForTestListener: PlatformContext.RootForTestListener?
        get() = delegate.rootForTestListener

    override val semanticsOwnerListener: PlatformContext.SemanticsOwnerListener?
        get() = delegate.semanticsOwnerListener

    override val isClearFocusOnMouseDownEnabled: Boolean
        get() = delegate.isClearFocusOnMouseDownEnabled

    override val outOfFrameExecutor: PlatformOutOfFrameExecutor?
        get() = delegate.outOfFrameExecutor

    override val prefetchScheduler: PlatformPrefetchScheduler
        get() = delegate.prefetchScheduler

    override val accessibilityManager: AccessibilityManager
        get() = delegate.accessibilityManager

    override val clipboard: Clipboard
        get() = delegate.clipboard

    override val autofillManager: AutofillManager?
        get() = delegate.autofillManager

    override val uriHandler: UriHandler
        get() = delegate.uriHandler

    override val mediaScope: UiMediaScope
        get() = delegate.mediaScope

    override val fontFamilyResolver: FontFamily.Resolver
        get() = delegate.fontFamilyResolver

    override val soundEffect: SoundEffect
        get() = delegate.soundEffect
}
