package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import java.awt.event.KeyEvent as AWTKeyEvent
import java.util.HashSet

import kotlin.Pair

import org.melmevik.compose.host.controller.Controllers
import org.melmevik.compose.host.controller.isFromController
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.components.ControlDefaults
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.EscapeCloses
import org.melmevik.design.ui.components.FieldDefaults
import org.melmevik.design.ui.components.formControlString
import org.melmevik.design.ui.components.formFrame
import org.melmevik.design.ui.components.Icon
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.components.Text
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.keybindRecordingBridge
import org.melmevik.oneconfig.api.ui.v1.keybind.KeyModifiers
import org.melmevik.oneconfig.api.ui.v1.keybind.KeybindManager
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.api.ui.v1.keybind.TextInputFocus

private const val RECORDING_FILL_ALPHA = 0.2f
private const val HOVER_FILL_ALPHA = 0.8f
private const val HOVER_BORDER_ALPHA = 0.2f

/**
 * Capture a keybind. Click the field to enter recording mode (focus + key/mouse listeners are installed),
 * then press any combination of keys or click buttons. Modifier keys are stored separately from primary keys. Recording ends when every
 * pressed input has been released. Escape, or Backspace/Delete with nothing recorded, clears the binding and exits recording.
 */
@ExperimentalOneConfigUiApi
@Composable
fun KeybindField(
    keybind: OneConfigKeybind?,
    onChange: (OneConfigKeybind?) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    conflict: Boolean? = null,
    /**
     * Capture one primary key or mouse button instead of walking the modifier state machine.
     */
    singleKey: Boolean = false,
    interactionSource: MutableInteractionSource? = null,
    size: ControlSize = ControlSize.Regular,
) {
    val t = PolyTheme.current
    val accent = PolyTheme.accent
    // The recording callbacks are created once per recording session. Reading through these states
    // lets them use the latest keybind and onChange instead of the values captured at that point.
    val liveKeybind = rememberUpdatedState(keybind)
    val liveOnChange = rememberUpdatedState(onChange)

    val src = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by src.collectIsHoveredAsState()

    val focusRequester = remember { FocusRequester() }
    val isRecording = remember { mutableStateOf(false) }
    // Keys/buttons pressed during the current recording, and the ones still held down.
    val recordedKeys = remember { mutableStateListOf<Int>() }
    val recordedMouse = remember { mutableStateListOf<Int>() }
    // These are plain sets because held state never drives the UI. Only the recorded lists are
    // observable.
    val heldKeys = remember { HashSet<Int>() }
    val heldMouse = remember { HashSet<Int>() }
    val keybindTypingToken = remember { Any() }

    // Clearing writes an unbound keybind, or null if none existed, and ends recording.
    fun clear() = emit(liveKeybind, isRecording, liveOnChange, keys = null, mouse = null, mods = 0)

    // Disabling the field ends any active recording.
    LaunchedEffect(enabled) {
        // Disabling the field stops recording, which also disposes the bridge listeners and
        // releases the text-input token.
        if (!enabled) isRecording.value = false
    }

    // Buffers are reset at the start of every session so input from an earlier session never leaks
    // in. requestFocus throws if the requester is not attached yet, so that failure is ignored.
    LaunchedEffect(isRecording.value) {
        if (isRecording.value) {
            recordedKeys.clear(); recordedMouse.clear()
            heldKeys.clear(); heldMouse.clear()
            runCatching { focusRequester.requestFocus() }
        }
    }

    // Escape while recording: a controller-dispatched escape cancels, otherwise the binding is cleared.
    if (isRecording.value) {
        EscapeCloses {
            // A controller escape only stops recording and keeps the existing binding. A keyboard
            // escape clears it.
            if (Controllers.isDispatching()) cancelRecording(isRecording) else clear()
        }
    }

    // While recording, the raw-input bridge delivers mouse buttons and escape; keyboard input arrives as Compose key events.
    DisposableEffect(isRecording.value) {
        // Nothing is installed while idle, so TextInputFocus is held only during a recording.
        if (!isRecording.value) return@DisposableEffect onDispose { }
        val onEscape: () -> Unit = {
            if (Controllers.isDispatching()) {
                cancelRecording(isRecording)
            } else {
                clear()
            }
        }
        val onMouseButton: (Int, Boolean) -> Unit = { button, down ->
            when {
                // In single-key mode a mouse press commits at once with no modifiers and no
                // release tracking.
                down && singleKey -> emit(liveKeybind, isRecording, liveOnChange, keys = null, mouse = intArrayOf(button), mods = 0)
                // recordedMouse keeps each button once in press order, while heldMouse tracks only
                // what is physically down.
                down -> { if (button !in recordedMouse) recordedMouse.add(button); heldMouse.add(button) }
                else -> {
                    heldMouse.remove(button)
                    commitIfReleased(heldKeys, heldMouse, recordedKeys, recordedMouse, liveKeybind, isRecording, liveOnChange)
                }
            }
        }
        // Without a bridge, keyboard recording still works through onPreviewKeyEvent, but mouse
        // buttons and bridge escape are not delivered.
        val bridge = runCatching { keybindRecordingBridge() }.getOrNull()
        // Mute keybind actions while capturing raw input.
        TextInputFocus.acquire(keybindTypingToken)
        bridge?.startRecording(onEscape, onMouseButton)
        // The same lambda instances are passed to stopRecording as to startRecording. The token is
        // released when recording ends or the field leaves composition.
        onDispose {
            bridge?.stopRecording(onEscape, onMouseButton)
            TextInputFocus.release(keybindTypingToken)
        }
    }

    // Conflicts are not evaluated while recording, so the field shows recording colours only.
    val isConflict = if (!isRecording.value) {
        // Explicit override wins; otherwise derive: conflicting only if an *other* action shares this accelerator.
        (conflict ?: keybind?.let { kb -> KeybindManager.findConflicts(kb).any { it.action != kb.action } } ?: false)
    } else false

    val fill by Motion.animateColorAsState(
        when {
            isRecording.value -> accent.copy(alpha = RECORDING_FILL_ALPHA)
            // The hover fill scales the existing alpha rather than replacing it. For example, 1.0
            // becomes 0.8 and 0.5 becomes 0.4.
            hovered && enabled -> t.componentBackground.copy(alpha = t.componentBackground.alpha * HOVER_FILL_ALPHA)
            else -> t.componentBackground
        },
        Motion.colorSpec(),
        "keybindFill",
    )
    val border by Motion.animateColorAsState(
        when {
            isRecording.value -> accent
            isConflict -> t.error
            hovered && enabled -> t.textColor.copy(alpha = HOVER_BORDER_ALPHA)
            else -> t.borderColor
        },
        Motion.colorSpec(),
        "keybindBorder",
    )
    val content by Motion.animateColorAsState(
        when {
            isRecording.value -> accent
            isConflict -> t.error
            else -> t.textColor
        },
        Motion.colorSpec(),
        "keybindText",
    )

    val metrics = ControlDefaults.metrics(size)
    val shown = when {
        isRecording.value && recordedKeys.isEmpty() && recordedMouse.isEmpty() ->
            formControlString("oneconfig.keybind.recording", "Press keys...")
        isRecording.value ->
            (recordedKeys.map { OneConfigKeybind.keyName(it) } + recordedMouse.map(::mouseButtonName)).joinToString(" + ")
        else -> if (keybind != null && keybind.isBound()) keybind.displayName() else formControlString("oneconfig.keybind.none", "None")
    }
    val shape = FieldDefaults.shape
    val interaction = modifier
        .graphicsLayer { alpha = if (enabled) 1f else t.disabledAlpha }
        .heightIn(min = size.height)
        // Controller input cancels recording on release; keyboard input is recorded while recording.
        .onPreviewKeyEvent { e ->
            when {
                // Controller events are always consumed while recording. Recording is cancelled on
                // release, so the press cannot leak to other handlers.
                isRecording.value && isFromController(e) -> { if (e.type == KeyEventType.KeyUp) cancelRecording(isRecording); true }
                else -> isRecording.value && handleRecordingKey(e, recordedKeys, heldKeys, singleKey, ::clear, {
                    commitIfReleased(heldKeys, heldMouse, recordedKeys, recordedMouse, liveKeybind, isRecording, liveOnChange)
                }) { code ->
                    emit(liveKeybind, isRecording, liveOnChange, keys = intArrayOf(code), mouse = null, mods = 0)
                }
            }
        }
        .focusRequester(focusRequester)
        .onFocusChanged { if (!it.hasFocus && isRecording.value && Controllers.isActive()) cancelRecording(isRecording) }
        .formFrame(shape, t.accentBrush, { fill }, border = { border })
        .control(
            label = shown,
            onClick = { if (!isRecording.value) isRecording.value = true },
            role = A11yRole.Button,
            enabled = enabled,
            shape = shape,
            focusRing = false,
            interactionSource = src,
        )

    Row(
        modifier = interaction.padding(horizontal = t.spacing.l, vertical = t.spacing.xs),
        horizontalArrangement = Arrangement.spacedBy(t.spacing.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon("keyboard", null, modifier = Modifier.size(metrics.iconSize), tint = content)
        Text(
            shown,
            modifier = Modifier,
            color = content,
            maxLines = Int.MAX_VALUE,
            overflow = TextOverflow.Clip,
            textAlign = TextAlign.Start,
            style = PolyTheme.typography.body.copy(
                fontSize = t.typography.label.fontSize,
                fontWeight = t.typography.label.fontWeight ?: FontWeight.Normal,
            ),
        )
    }
}

/**
 * Record one key combination: Escape, or Backspace/Delete with nothing recorded, clears; any other printable key is appended
 * (and held), or committed right away in single-key mode. KeyUp removes the released key and commits only when the whole
 * combination is up. AWT key-typed events are swallowed.
 */
private fun handleRecordingKey(
    e: KeyEvent,
    recordedKeys: MutableList<Int>,
    heldKeys: MutableSet<Int>,
    singleKey: Boolean,
    clear: () -> Unit,
    commitIfReleased: () -> Unit,
    commitSingle: (Int) -> Unit,
): Boolean {
    // Only presses and releases are recorded; key-typed events are consumed without effect.
    if (awtKeyEventId(e) == AWTKeyEvent.KEY_TYPED) return true
    // Backspace and Delete act as clear only before anything is recorded. After that they are
    // handled like any other key.
    val isEscape = e.key == Key.Escape || ((e.key == Key.Backspace || e.key == Key.Delete) && recordedKeys.isEmpty())
    return when (e.type) {
        KeyEventType.KeyDown -> when {
            isEscape -> { clear(); true }
            else -> {
                val code = e.utf16CodePoint
                // Keys without a code point are consumed but never recorded.
                if (code <= 0) true
                else if (singleKey) { commitSingle(code); true }
                else { if (code !in recordedKeys) recordedKeys.add(code); heldKeys.add(code); true }
            }
        }
        KeyEventType.KeyUp -> {
            // The release is matched by code point. The commit check then decides whether the
            // whole combination is up.
            heldKeys.remove(e.utf16CodePoint)
            commitIfReleased()
            true
        }
        else -> false
    }
}

private fun splitModifiers(codes: List<Int>): Pair<Byte, IntArray> {
    var mods = 0.toByte()
    val k = ArrayList<Int>(codes.size)
    for (c in codes) {
        val m = KeyModifiers.of(c)
        // Codes with a non-zero modifier mask are OR-ed into one byte. Every other code is kept as
        // a primary key in recorded order.
        if (m != 0.toByte()) mods = (mods.toInt() or m.toInt()).toByte() else k.add(c)
    }
    return mods to k.toIntArray()
}

/** Platform name of a mouse button, or its number if the platform can't name it. */
private fun mouseButtonName(button: Int): String = runCatching { Platform.compatibility().keys().mouseName(button) }.getOrNull() ?: button.toString()

/** ID of the AWT event behind a Compose key event, read reflectively; null if unavailable. */
private fun awtKeyEventId(e: KeyEvent): Int? = runCatching {
    val internal = e.nativeKeyEvent
    // The private AWT field is read reflectively. Any failure yields null, so the KEY_TYPED check
    // is skipped and the event is handled by type.
    internal.javaClass.getDeclaredField("nativeEvent").apply { isAccessible = true }.get(internal) as? AWTKeyEvent
}.getOrNull()?.id

/** Build the keybind from the given input (or clear it when none is given), stop recording and report the result. */
private fun emit(
    liveKeybind: State<OneConfigKeybind?>,
    isRecording: MutableState<Boolean>,
    liveOnChange: State<(OneConfigKeybind?) -> Unit>,
    keys: IntArray?,
    mouse: IntArray?,
    mods: Byte,
) {
    val current = liveKeybind.value
    val built = when {
        // No keys and no mouse means clear. With no current keybind this yields null, and onChange
        // receives null.
        keys == null && mouse == null -> current?.copyWith(keyCodes = null, mouseBtns = null, mods = 0)
        // A keybind is built from scratch when none exists yet.
        current == null -> OneConfigKeybind(keys, mouse, mods.toInt(), 0L) { true }
        else -> current.copyWith(keyCodes = keys, mouseBtns = mouse, mods = mods.toInt())
    }
    // Recording is switched off before onChange runs, so a listener never sees the field still
    // recording.
    isRecording.value = false
    liveOnChange.value(built)
}

/** End recording once nothing is still held: writes whatever was recorded. No-op while keys stay down or nothing was recorded. */
private fun commitIfReleased(
    heldKeys: HashSet<Int>,
    heldMouse: HashSet<Int>,
    recordedKeys: SnapshotStateList<Int>,
    recordedMouse: SnapshotStateList<Int>,
    liveKeybind: State<OneConfigKeybind?>,
    isRecording: MutableState<Boolean>,
    liveOnChange: State<(OneConfigKeybind?) -> Unit>,
) {
    // The commit waits until every key and button is released. It is a no-op if nothing was
    // recorded, for example after only a Compose key with no code point.
    if (heldKeys.isNotEmpty() || heldMouse.isNotEmpty()) return
    if (recordedKeys.isEmpty() && recordedMouse.isEmpty()) return
    val mouse = recordedMouse.toIntArray().takeIf { it.isNotEmpty() }
    val (mods, keys) = splitModifiers(recordedKeys)
    // Every recorded key was a modifier, so the keys themselves become the primary keys with an
    // empty mask. For example, recording only Shift gives keys=[Shift's code] and mods=0, where
    // splitting would have left no primary key at all.
    if (keys.isEmpty() && mouse == null) emit(liveKeybind, isRecording, liveOnChange, recordedKeys.toIntArray(), null, 0)
    else emit(liveKeybind, isRecording, liveOnChange, keys.takeIf { it.isNotEmpty() }, mouse, mods)
}

private fun cancelRecording(isRecording: MutableState<Boolean>) {
    isRecording.value = false
}
