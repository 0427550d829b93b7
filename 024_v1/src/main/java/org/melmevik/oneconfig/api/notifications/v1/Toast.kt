package org.melmevik.oneconfig.api.notifications.v1

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import org.melmevik.compose.layout.PolySize
import org.melmevik.compose.node.PolyNode
import org.melmevik.compose.render.FontManager
import org.melmevik.compose.render.PolyColor
import org.melmevik.compose.render.PolyFont
import org.melmevik.compose.render.RenderContext

/**
 * One notification's toast: its icon on a badge of its type's accent, the title, the message, the progress bar of
 * a progress notification and the action buttons, in the look of [NotificationTheme].
 */
@Composable
fun Toast(notification: Notification) {
    ComposeNode<ToastNode, Applier<Any>>(::ToastNode) {
        set(notification) { this.notification = it }
    }
}

/**
 * The toast's node. It lays itself out each frame from the notification's state (so a live progress moves) and
 * answers where the pointer hits it (see [click]). Sizes are in GUI pixels.
 */
internal class ToastNode : PolyNode() {
    lateinit var notification: Notification

    private class Line(val text: String, val y: Float)
    private class Button(val action: NotificationAction, val x: Float, val y: Float, val width: Float)

    private var titleFont = PolyFont.default(TITLE_SIZE)
    private var bodyFont = PolyFont.default(BODY_SIZE)
    private var title: List<Line> = emptyList()
    private var body: List<Line> = emptyList()
    private var progress: Float? = null
    private var progressY = 0f
    private var buttons: List<Button> = emptyList()

    override fun measureContent() {
        val look = NotificationTheme.look
        val state = notification.state
        titleFont = PolyFont(look.headingFont ?: PolyFont.DEFAULT, TITLE_SIZE)
        bodyFont = PolyFont(look.smallFont ?: PolyFont.DEFAULT, BODY_SIZE)
        var cy = PADDING
        title = wrap(state.title, titleFont).map { Line(it, cy).also { cy += lineHeight(titleFont) } }
        body = if (state.message.isEmpty()) emptyList() else {
            cy += TEXT_GAP
            wrap(state.message, bodyFont).map { Line(it, cy).also { cy += lineHeight(bodyFont) } }
        }
        progress = notification.progressOrNull(state)
        if (progress != null) {
            progressY = cy + SECTION_GAP
            cy = progressY + BAR_HEIGHT
        }
        var bx = TEXT_X
        val by = cy + SECTION_GAP
        buttons = notification.actions.map { action ->
            Button(action, bx, by, bodyFont.measureTextWidth(action.label) + BUTTON_PADDING * 2).also { bx += it.width + BUTTON_GAP }
        }
        if (buttons.isNotEmpty()) cy = by + BUTTON_HEIGHT
        style.width = PolySize.Px(WIDTH)
        style.height = PolySize.Px(maxOf(cy, PADDING + BADGE) + PADDING)
    }

    override fun render(ctx: RenderContext) {
        val r = ctx.renderer
        val look = NotificationTheme.look
        val type = notification.state.type
        val accent = NotificationTheme.accentFor(type)
        r.rect(x, y, width, height, look.toast.argb, look.radiusLarge)
        r.rectOutline(x, y, width, height, look.border.argb, look.radiusLarge, 1f)

        r.rect(x + PADDING, y + PADDING, BADGE, BADGE, accent.argb, BADGE / 2)
        val iconX = x + PADDING + (BADGE - ICON) / 2
        val iconY = y + PADDING + (BADGE - ICON) / 2
        (notification.icon ?: icon(notification.iconName ?: type.iconName, NotificationTheme.onAccentFor(type)))
            ?.let { r.image(it, iconX, iconY, ICON, ICON) }

        for (line in title) r.text(line.text, x + TEXT_X, y + line.y - titleFont.metrics.ascent, look.toastTitle.argb, titleFont)
        for (line in body) r.text(line.text, x + TEXT_X, y + line.y - bodyFont.metrics.ascent, look.body.argb, bodyFont)
        progress?.let {
            r.rect(x + TEXT_X, y + progressY, TEXT_WIDTH, BAR_HEIGHT, look.border.argb, look.radiusPill)
            if (it > 0f) r.rect(x + TEXT_X, y + progressY, TEXT_WIDTH * it, BAR_HEIGHT, accent.argb, look.radiusPill)
        }
        for (button in buttons) {
            val action = button.action
            // A primary action is filled with the accent, or with the error colour on an error; others are outlined.
            var (fill, text) = when {
                !action.primary -> look.background to look.title
                type == NotificationType.ERROR -> look.error to look.onError
                else -> look.accent to look.accentText
            }
            if (!action.enabled) {
                fill = fill.multiplyAlpha(NotificationTheme.disabledAlpha)
                text = text.multiplyAlpha(NotificationTheme.disabledAlpha)
            }
            val bx = x + button.x
            val by = y + button.y
            r.rect(bx, by, button.width, BUTTON_HEIGHT, fill.argb, look.radiusMedium)
            if (!action.primary) r.rectOutline(bx, by, button.width, BUTTON_HEIGHT, look.border.argb, look.radiusMedium, 1f)
            r.text(action.label, bx + BUTTON_PADDING, by + (BUTTON_HEIGHT - lineHeight(bodyFont)) / 2 - bodyFont.metrics.ascent, text.argb, bodyFont)
        }
    }

    /** Whether ([px], [py]), in GUI pixels, is on the toast. */
    fun contains(px: Float, py: Float): Boolean = px >= x && px < x + width && py >= y && py < y + height

    /**
     * A click at ([px], [py]): on an enabled action it runs the action, dismissing the notification when the
     * action says so; elsewhere on the toast it runs the notification's `onClick` and dismisses it.
     */
    fun click(px: Float, py: Float) {
        val button = buttons.firstOrNull {
            px >= x + it.x && px < x + it.x + it.width && py >= y + it.y && py < y + it.y + BUTTON_HEIGHT
        }
        if (button != null) {
            if (!button.action.enabled) return
            button.action.onClick.run()
            if (button.action.dismissOnClick) NotificationsManager.dismiss(notification)
        } else {
            notification.onClick?.run()
            NotificationsManager.dismiss(notification)
        }
    }

    /** The icon [name]'s mask, tinted [tint]: from the theme's icon folder when it has it, else the icon root. */
    private fun icon(name: String, tint: PolyColor) =
        NotificationTheme.iconFolder?.let { SvgMask.get("$ICON_ROOT$it/$name.svg", ICON_PIXELS, tint.argb) }
            ?: SvgMask.get("$ICON_ROOT$name.svg", ICON_PIXELS, tint.argb)

    /** [text] broken into lines no wider than the text column: at spaces, or inside a word too long for a line. */
    private fun wrap(text: String, font: PolyFont): List<String> {
        val lines = ArrayList<String>()
        for (paragraph in text.split('\n')) {
            var line = ""
            for (word in paragraph.split(' ')) {
                val joined = if (line.isEmpty()) word else "$line $word"
                if (font.measureTextWidth(joined) <= TEXT_WIDTH) {
                    line = joined
                    continue
                }
                if (line.isNotEmpty()) lines += line
                line = word
                while (line.length > 1 && font.measureTextWidth(line) > TEXT_WIDTH) {
                    var cut = line.length - 1
                    while (cut > 1 && font.measureTextWidth(line.substring(0, cut)) > TEXT_WIDTH) cut--
                    lines += line.substring(0, cut)
                    line = line.substring(cut)
                }
            }
            lines += line
        }
        return lines
    }

    private fun lineHeight(font: PolyFont): Float = font.metrics.descent - font.metrics.ascent

    private companion object {
        const val ICON_ROOT = "/assets/oneconfig/ico/"

        // The theme's radii are measured against these sizes (see the theme sync).
        const val WIDTH = 340f
        const val PADDING = 14f
        const val BADGE = 24f
        const val ICON = 16f
        const val ICON_PIXELS = 32
        const val TEXT_X = PADDING + BADGE + 12f
        const val TEXT_WIDTH = WIDTH - TEXT_X - PADDING
        const val TITLE_SIZE = 14f
        const val BODY_SIZE = 12f
        const val TEXT_GAP = 2f
        const val SECTION_GAP = 8f
        const val BAR_HEIGHT = 6f
        const val BUTTON_HEIGHT = 26f
        const val BUTTON_PADDING = 10f
        const val BUTTON_GAP = 8f
    }
}
