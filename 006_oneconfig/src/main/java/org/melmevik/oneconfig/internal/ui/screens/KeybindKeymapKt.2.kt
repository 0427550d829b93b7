package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigUITheme

// Content of the scroll container: the list of bindings matching the current search.
@Composable
private fun BoxScope.bindPopoverLambda18_0_4(
    listState: LazyListState,
    results: List<KeyBinding>,
    theme: OneConfigUITheme,
    target: KeyTarget,
    code: Int,
    ctrlDelegate: MutableState<Boolean>,
    shiftDelegate: MutableState<Boolean>,
    altDelegate: MutableState<Boolean>,
    queryDelegate: MutableState<String>,
) {
    // The list state is hoisted to the caller, so scroll position outlives recompositions of this
    // content.
    LazyColumn(Modifier.fillMaxWidth(), state = listState) {
        bindPopoverLambda18_0_4_0_0(results, theme, target, code, ctrlDelegate, shiftDelegate, altDelegate, queryDelegate)
    }
}

// Shows a placeholder item when nothing matches, then one row per binding keyed by its id.
private fun LazyListScope.bindPopoverLambda18_0_4_0_0(
    results: List<KeyBinding>,
    theme: OneConfigUITheme,
    target: KeyTarget,
    code: Int,
    ctrlDelegate: MutableState<Boolean>,
    shiftDelegate: MutableState<Boolean>,
    altDelegate: MutableState<Boolean>,
    queryDelegate: MutableState<String>,
) {
    // With no results, items below adds nothing, so this placeholder is the only entry.
    if (results.isEmpty()) {
        item { bindPopoverLambda18_0_4_0_0_0(theme, this) }
    }
    // Keys must be unique across results, since Compose rejects duplicate keys in one lazy list.
    // Stable keys also keep each row's state with its binding when the search narrows or reorders
    // results.
    items(results, key = { bindPopoverLambda18_0_4_0_0_1(it) }) { binding ->
        itemsContentDefault4(binding, target, code, ctrlDelegate, shiftDelegate, altDelegate, queryDelegate, this)
    }
}

@Composable
private fun itemsContentDefault4(
    binding: KeyBinding,
    target: KeyTarget,
    code: Int,
    ctrlDelegate: MutableState<Boolean>,
    shiftDelegate: MutableState<Boolean>,
    altDelegate: MutableState<Boolean>,
    queryDelegate: MutableState<String>,
    scope: LazyItemScope,
) {
    with(scope) {
        // The states go down as holders rather than values, so they are read, and can be changed,
        // inside the row.
        BindResultRow(binding, binding.meta, target, code, ctrlDelegate, shiftDelegate, altDelegate, queryDelegate)
    }
}
