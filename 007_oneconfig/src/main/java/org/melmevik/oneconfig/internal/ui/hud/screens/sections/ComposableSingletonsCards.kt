/*
 * Holds three composable lambdas with empty bodies, each built once by composableLambdaInstance
 * under its own integer key and kept in a singleton object so every use shares one instance. The
 * bodies differ only in key and trace label. Each tags the composer with source information and
 * then either runs or skips; running does no UI work and only opens and closes a trace section
 * when tracing is active.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Empty composable content slots; each body only skips when Compose reports nothing changed.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$CardsKt` {
    internal val `lambda$1924296154`: (Composer, Int) -> Unit = composableLambdaInstance(
        1924296154, false
    ) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C:Cards.kt#908pqd")
        // The first argument is false only when the low two bits of changed equal 2: changed = 6
        // gives 6 and 3 = 2, so the composer may skip, while changed = 7 gives 3 and the body
        // runs.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1924296154, changed, -1,
                    "org.melmevik.oneconfig.internal.ui.hud.screens.sections.ComposableSingletons\$CardsKt.lambda\$1924296154.<anonymous> (Cards.kt:125)"
                )
            }
            // Ends the trace section opened above, under the same tracing check.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping must still move the composer past this group so its slot positions stay in
            // step.
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    internal val `lambda$1049288572`: (Composer, Int) -> Unit = composableLambdaInstance(
        1049288572, false
    ) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C:Cards.kt#908pqd")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1049288572, changed, -1,
                    "org.melmevik.oneconfig.internal.ui.hud.screens.sections.ComposableSingletons\$CardsKt.lambda\$1049288572.<anonymous> (Cards.kt:126)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    internal val `lambda$249930307`: (Composer, Int) -> Unit = composableLambdaInstance(
        249930307, false
    ) { composer: Composer, changed: Int ->
        sourceInformation(composer, "C:Cards.kt#908pqd")
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    249930307, changed, -1,
                    "org.melmevik.oneconfig.internal.ui.hud.screens.sections.ComposableSingletons\$CardsKt.lambda\$249930307.<anonymous> (Cards.kt:127)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit
}
