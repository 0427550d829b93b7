/*
 * Builds the config shell's top bar and its search field. The bar reads the current back-stack
 * entry and turns it into a HeaderTitle through headerTitle. TitleBreadcrumb, TitleAuthorByline
 * and TitleInfoTooltip render that title beside back/forward buttons, which follow the shell
 * navigation history, and beside page actions, a more-menu and a close button. GlobalSearchBar
 * keeps its own TextFieldValue and syncs it both ways with the shell's search state. It also
 * carries out pending focus requests one frame late and then consumes them.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.toRoute
import androidx.navigation.compose.currentBackStackEntryAsState

import org.melmevik.oneconfig.api.ui.v1.a11y.A11yRole
import org.melmevik.oneconfig.api.ui.v1.a11y.Motion
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.IconButtonStyle
import org.melmevik.design.ui.components.SearchField
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.components.TextField
import org.melmevik.oneconfig.api.ui.v1.components.TextFieldDefaults
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.keybind.trackTextInputFocus
import org.melmevik.oneconfig.internal.ui.localCloseRequest
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry
import org.melmevik.oneconfig.internal.ui.navigation.currentPageTitle
import org.melmevik.oneconfig.internal.ui.navigation.isOn
import org.melmevik.oneconfig.internal.ui.navigation.searchPlaceholder
import org.melmevik.oneconfig.internal.ui.navigation.graph.HotwireAddRoute
import org.melmevik.oneconfig.internal.ui.navigation.graph.HotwireGraph
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModConfigRoute
import org.melmevik.oneconfig.internal.ui.navigation.graph.ModsRoute
import org.melmevik.oneconfig.internal.ui.screens.ModSortControl
import org.melmevik.oneconfig.internal.ui.screens.hotwireInfo
import org.melmevik.oneconfig.internal.ui.screens.openHotwireScreen
import org.melmevik.oneconfig.internal.ui.search.submenuTrail
import org.melmevik.oneconfig.internal.ui.shell.SearchFocus
import org.melmevik.oneconfig.internal.ui.shell.ShellNavigation
import org.melmevik.oneconfig.internal.ui.shell.LocalShell
import org.melmevik.oneconfig.internal.ui.shell.LocalShellNavController
import org.melmevik.oneconfig.internal.ui.themes.localTheme

/**
 * Lays out the bar as two rows: the navigation buttons and title on the left, and page actions and
 * close on the right.
 */
@Composable
internal fun Header(modifier: Modifier = Modifier) {
    val controller = LocalShell.current.navigation
    val closeOneConfig = localCloseRequest.current
    val navController = LocalShellNavController.current
    val currentEntry by navController.currentBackStackEntryAsState()
    // Reading the registry revision here, and using it as a remember key below, rebuilds the title
    // when registered configs change even if the back-stack entry stays the same.
    val configRevision = ConfigRegistry.revision
    val title = remember(currentEntry, configRevision) { headerTitle(currentEntry) }
    // Shared by both menu choices below, so the same Runnable serves the mod menu and the fallback
    // single-entry menu.
    val openOriginalScreen = title?.openOriginalScreen
    // Read so that the back/forward buttons recompose when the history changes.
    controller.historyRevision
    // Both flags are read after historyRevision, so their values are current whenever the history
    // changes.
    val canGoBack = controller.canGoBack()
    val canGoForward = controller.canGoForward()

    Row(
        modifier = modifier.fillMaxWidth().height(36.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title takes the room the actions on the right leave, so a long one can't push them out.
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(
                    icon = "left-arrow",
                    contentDescription = iconButtonLabel("left-arrow"),
                    onClick = { controller.back() },
                    modifier = Modifier.size(32.dp),
                    enabled = canGoBack,
                    style = IconButtonStyle.Ghost,
                    tint = localTheme.current.textColor,
                )
                IconButton(
                    icon = "right-arrow",
                    contentDescription = iconButtonLabel("right-arrow"),
                    onClick = { controller.forward() },
                    modifier = Modifier.size(32.dp),
                    enabled = canGoForward,
                    style = IconButtonStyle.Ghost,
                    tint = localTheme.current.textColor,
                )
            }
            // Fixed gap between the navigation buttons and the breadcrumb.
            Spacer(Modifier.size(24.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both branches cross-fade; under reduced motion, `using null` drops the
                // SizeTransform, so the container resizes at once instead of animating its size.
                AnimatedContent(
                    targetState = title,
                    transitionSpec = { if (Motion.reduced) fadeIn() togetherWith fadeOut() using null else fadeIn() togetherWith fadeOut() },
                ) { headerTitle ->
                    if (headerTitle != null) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            TitleBreadcrumb(headerTitle.segments, controller)
                            TitleAuthorByline(headerTitle.authors)
                            TitleInfoTooltip(headerTitle)
                        }
                    }
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PageFilterBar()
            // The sort control appears only while the current destination carries a ModsRoute.
            if (currentEntry?.destination?.hasRoute<ModsRoute>() == true) ModSortControl()
            // Page-level entries looked up by back-stack entry id win over any mod menu.
            val pageHeaderMenu = HeaderMenus.entriesFor(currentEntry?.id)
            // With a config id for which hasModHeaderMenu is true, the menu comes from
            // modHeaderMenu. Without one, a page that has openOriginalScreen gets a one-entry menu
            // from originalMenuEntry. Otherwise there is no menu. Each choice is a lambda that
            // builds the entry list when called.
            val modHeaderMenu = title?.configId?.takeIf { hasModHeaderMenu(it, openOriginalScreen) }
                ?.let { configId -> { modHeaderMenu(configId, openOriginalScreen) } }
                ?: openOriginalScreen?.let { openOriginal -> { listOf(originalMenuEntry(openOriginal)) } }
            val headerMoreMenu = pageHeaderMenu ?: modHeaderMenu
            // With neither a page menu nor a mod menu, the more button is left out entirely.
            if (headerMoreMenu != null) HeaderMoreButton(headerMoreMenu)
            // Closing goes through the localCloseRequest callback, not through the navigation
            // controller.
            IconButton(
                icon = "close",
                contentDescription = iconButtonLabel("close"),
                onClick = { closeOneConfig() },
                modifier = Modifier.padding(start = 8.dp).size(32.dp),
            )
        }
    }
}

/**
 * Picks one of three title shapes: a mod config page with a submenu breadcrumb and metadata, the
 * Hotwire graph with optional "Add mods" step, or any other page with a single plain segment.
 * Returns null when there is no entry, the route can't be decoded, the config id is not
 * registered, or the page has no title.
 */
private fun headerTitle(entry: NavBackStackEntry?): HeaderTitle? {
    entry ?: return null
    val destination = entry.destination
    if (destination.hasRoute<ModConfigRoute>()) {
        // A route whose arguments fail to decode yields no title instead of throwing during
        // composition.
        val route = runCatching { entry.toRoute<ModConfigRoute>() }.getOrNull() ?: return null
        val config = ConfigRegistry.findById(route.id) ?: return null
        val basicTree = ConfigRegistry.findTree(route.id)
        // Every part of the submenu path becomes its own breadcrumb step.
        val (segmentIds, trail) = route.submenu?.split('/').orEmpty() to
            route.submenu?.let { basicTree?.let { tree -> tree.submenuTrail(it) } }.orEmpty()
        // Step i of the trail links to the first i+1 submenu ids joined by '/'. For example,
        // submenu "a/b" gives the root segment, then ModConfigRoute(id, "a"), then
        // ModConfigRoute(id, "a/b"). Segments are added per trail node, so a shorter trail yields
        // fewer steps.
        val segments = buildList {
            // The first segment always links back to the config's top level, with no submenu.
            add(TitleSegment(config.title.asRenderText(), ModConfigRoute(route.id)))
            trail.forEachIndexed { index, node ->
                add(
                    TitleSegment(
                        node.localizedTitle().asRenderText(),
                        ModConfigRoute(route.id, submenu = segmentIds.take(index + 1).joinToString("/")),
                    ),
                )
            }
        }
        // openOriginalScreen is taken from the config tree's "open_original_screen" metadata and
        // stays null when there is no tree.
        return HeaderTitle(
            segments = segments,
            authors = config.authors,
            credits = config.credits,
            version = config.version,
            openOriginalScreen = basicTree?.getMetadata("open_original_screen"),
            configId = route.id,
        )
    }
    // Any destination inside the Hotwire graph shares one title, falling back to "Hotwire" when
    // the page has no title of its own.
    if (entry.isOn(HotwireGraph)) {
        val currentTitle = entry.currentPageTitle() ?: "Hotwire"
        val segments = buildList {
            add(TitleSegment(currentTitle, HotwireGraph))
            // The extra step has no route; as the last segment it is shown as plain text anyway.
            if (destination.hasRoute<HotwireAddRoute>()) {
                add(TitleSegment(translated("oneconfig.page.hotwire.add_mods", "Add mods")))
            }
        }
        // Hotwire metadata may be absent, in which case authors, credits and version stay null and
        // the info icon is hidden.
        val info = hotwireInfo()
        return HeaderTitle(
            segments = segments,
            authors = info?.authors,
            credits = info?.credits,
            version = info?.version,
            openOriginalScreen = openHotwireScreen,
        )
    }
    // Other pages get one unlinked segment, or no title at all when currentPageTitle is null.
    return entry.currentPageTitle()?.let { HeaderTitle(listOf(TitleSegment(it))) }
}

/**
 * The title as a breadcrumb: every segment but the last is clickable and navigates to its
 * route, animating to the primary text colour while hovered.
 */
@Composable
private fun TitleBreadcrumb(segments: List<TitleSegment>, controller: ShellNavigation) {
    // Separators and segments share one style, so the "/" lines up with the text.
    val theme = localTheme.current
    val textStyle = theme.typography.display.copy(fontWeight = FontWeight.Medium)
    Row(verticalAlignment = Alignment.CenterVertically) {
        segments.forEachIndexed { index, segment ->
            if (index > 0) {
                Text(
                    text = "/",
                    modifier = Modifier.padding(horizontal = 6.dp),
                    color = theme.textColorSecondary,
                    style = textStyle,
                )
            }
            // Only segments before the last can be links, and a segment with a null route also
            // renders as plain text.
            val target = if (index < segments.lastIndex) segment.route else null
            if (target == null) {
                Text(
                    text = segment.text.asRenderText(),
                    color = theme.textColor,
                    style = textStyle,
                    maxLines = 1,
                )
                // Acts as a `continue`: the plain segment is done, and the hover and click setup
                // below is skipped.
                return@forEachIndexed
            }
            // Created inside the loop, so each linked segment keeps its own hover state, tied to
            // its position in the list.
            val interactionSource = rememberInteractionSource()
            val isHovered by interactionSource.collectIsHoveredAsState()
            // Linked segments rest at the secondary colour and animate to the primary text colour
            // while hovered.
            val segmentColor by Motion.animateColorAsState(
                if (isHovered) theme.textColor else theme.textColorSecondary,
            )
            val text = segment.text.asRenderText()
            // The clickable label reuses the rendered text, and the role is Link, with no focus
            // ring drawn.
            Text(
                text = text,
                modifier = Modifier.oneConfigClickable(
                    label = text,
                    onClick = { controller.navigate(target) },
                    role = A11yRole.Link,
                    focusRing = false,
                    interactionSource = interactionSource,
                ),
                color = segmentColor,
                style = textStyle,
                maxLines = 1,
            )
        }
    }
}

/**
 * The low-prominence byline beside the title (`by X and N more...`), omitted when no
 * authors are declared.
 */
@Composable
private fun TitleAuthorByline(authors: String?) {
    // Nothing is drawn when authors is null or contains no non-blank name.
    val byline = authors?.let(::authorByline) ?: return
    val theme = localTheme.current
    Text(
        text = byline,
        color = theme.textColorSecondary,
        style = theme.typography.bodyMedium,
    )
}

/**
 * Splits on commas, trims, and drops empty parts. For example, " A , B,,C" becomes [A, B, C], so
 * first is "A", more is 2, and the result is "by A and 2 more...". A lone "," leaves an empty list
 * and returns null.
 */
private fun authorByline(authorsText: String): String? {
    val authorsList = authorsText.split(',').map(String::trim).filter(String::isNotEmpty)
    val first = authorsList.firstOrNull() ?: return null
    val more = authorsList.size - 1
    return if (more > 0) translated("oneconfig.header.byline.more", "by %s and %s more...", first, more)
    else translated("oneconfig.header.byline", "by %s", first)
}

/** The ⓘ beside the title: hovering shows the page's authors/credits/version stack. */
@Composable
private fun TitleInfoTooltip(title: HeaderTitle) {
    // Shown only when authors, credits or a version are declared.
    if (title.version == null && title.authors == null && title.credits == null) return
    // The tooltip lists only the fields that are present, in the order authors, credits, version.
    val theme = localTheme.current
    TooltipBox(
        tooltip = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The full authors string is shown here, unlike the byline, which shortens it to
                // the first name.
                title.authors?.let {
                    Text(translated("oneconfig.header.author", "Author: %s", it), color = theme.textColor, style = theme.typography.small)
                }
                title.credits?.let {
                    Text(translated("oneconfig.header.credits", "Credits: %s", it), color = theme.textColor, style = theme.typography.small)
                }
                title.version?.let {
                    Text(translated("oneconfig.header.version", "Version: %s", it), color = theme.textColor, style = theme.typography.small)
                }
            }
        },
        placement = TooltipPlacement.BelowStart,
    ) {
        // Making the box focusable lets the info icon take focus as well as receive hover.
        Box(Modifier.size(22.dp).focusable(), contentAlignment = Alignment.Center) {
            Icon("info", theme.textColorSecondary, Modifier.size(14.dp))
        }
    }
}

/** Where a search field reports its focus, when an enclosing layout provides one (none does: null). */
internal val localSearchFieldFocused = compositionLocalOf<MutableState<Boolean>?> { null }

/**
 * The top bar's search field, bound to the shell's search state. [placeholderText] overrides
 * the page-derived hint; with [leading] set a full text field is shown, otherwise a compact
 * search field.
 */
@Composable
fun GlobalSearchBar(
    placeholderText: String? = null,
    leading: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = TextUnit.Unspecified,
    size: ControlSize? = ControlSize.ExtraLarge,
) {
    val navController = LocalShellNavController.current
    val search = LocalShell.current.search
    val currentEntry by navController.currentBackStackEntryAsState()
    // Recomputed per back-stack entry, so the hint follows the page unless placeholderText
    // overrides it.
    val placeholder by remember(currentEntry) { derivedStateOf { searchPlaceholder(currentEntry) } }
    // Starts from the shell's current query with the cursor placed at its end.
    var text by remember { mutableStateOf(TextFieldValue(search.query, TextRange(search.query.length))) }
    val interactionSource = rememberInteractionSource()
    val isFocused by interactionSource.collectIsFocusedAsState()
    val focusRequester = remember { FocusRequester() }
    val searchFocused = localSearchFieldFocused.current
    // Every edit, including clearing, pushes the new text into the shell search state.
    LaunchedEffect(text.text) { search.update(text.text) }
    // Picks up query changes made outside the field.
    LaunchedEffect(search.query) {
        // The inequality check stops a loop with the effect above, and an external change also
        // moves the cursor to the end.
        if (search.query != text.text) text = TextFieldValue(search.query, TextRange(search.query.length))
    }

    // Reports only the field's own focus, as tracked by its interaction source.
    LaunchedEffect(isFocused) { search.updateFieldFocused(isFocused) }

    val focusManager = LocalFocusManager.current

    // Runs again whenever a new focus request is posted.
    LaunchedEffect(search.focusRequest) {
        // A null request means there is nothing pending.
        val request = search.focusRequest ?: return@LaunchedEffect
        // The request is applied one frame later.
        withFrameNanos { }
        // Unfocus clears focus only when this field actually holds it, so focus held elsewhere is
        // left alone.
        if (request == SearchFocus.Unfocus) {
            if (isFocused) focusManager.clearFocus()
        } else {
            // SelectAll first selects the whole text, then falls through to the same focus request
            // used for a plain focus.
            if (request == SearchFocus.SelectAll) text = text.copy(selection = TextRange(0, text.text.length))
            if (!isFocused) {
                // requestFocus throws when the field can't take focus; the request is then dropped.
                try {
                    focusRequester.requestFocus()
                } catch (_: IllegalStateException) {
                }
            }
        }
        // The request is consumed on every path after a non-null value, including when
        // requestFocus threw.
        search.consumeFocusRequest()
    }

    // Tracks text-input focus and mirrors the field's focus into the shared search-focus state.
    val fieldModifier = Modifier.trackTextInputFocus().onFocusChanged { searchFocused?.value = it.hasFocus }
    // A leading slot selects the full text field with a clear button; without one, a fixed-width
    // compact SearchField is used, which ignores size and fontSize.
    if (leading != null) {
        TextField(
            value = text,
            onValueChange = { text = it },
            modifier = modifier.then(fieldModifier),
            placeholder = placeholderText ?: placeholder,
            leading = leading,
            trailing = if (text.text.isEmpty()) null else {
                {
                    // Shown only while there is text. Clicking replaces the value with an empty
                    // TextFieldValue, which the text effect then sends to the search state as "".
                    IconButton(
                        icon = "close",
                        contentDescription = translated("oneconfig.ui.search.clear", "Clear search"),
                        onClick = { text = TextFieldValue() },
                        modifier = Modifier.size(22.dp),
                        size = ControlSize.Compact,
                        tooltip = null,
                    )
                }
            },
            size = size ?: TextFieldDefaults.size,
            focusRequester = focusRequester,
            interactionSource = interactionSource,
            fontSize = fontSize,
        )
    } else {
        // Always 256dp wide at regular control size, whatever the size parameter says.
        SearchField(
            value = text,
            onValueChange = { text = it },
            modifier = modifier.width(256.dp).then(fieldModifier),
            placeholder = placeholderText ?: placeholder,
            size = ControlSize.Regular.toKit(),
            focusRequester = focusRequester,
            interactionSource = interactionSource,
        )
    }
}

/**
 * Data-class equality compares all six fields, including the Runnable by its own equals.
 * AnimatedContent and remember rely on this to tell whether the title changed.
 */
private data class HeaderTitle(
    val segments: List<TitleSegment>,
    val authors: String? = null,
    val credits: String? = null,
    val version: String? = null,
    val openOriginalScreen: Runnable? = null,
    val configId: String? = null,
)
