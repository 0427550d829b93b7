package org.melmevik.oneconfig.internal.mixin.fixes;

import java.text.BreakIterator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Reimplements Compose's string break helpers on {@code java.text.BreakIterator.getCharacterInstance}.
 */
@Mixin(targets = "androidx.compose.foundation.text.StringHelpers_skikoKt", remap = false)
public class Mixin_ComposeStringHelpers {
    @Shadow
    private static boolean isWhitespace(int codePoint) {
        // Never run: the mixin binds calls to the target's own isWhitespace.
        throw new AssertionError();
    }

    /**
     * A fresh per-call character-break iterator over the given text.
     */
    private static BreakIterator oneconfig$chars(String text) {
        BreakIterator it = BreakIterator.getCharacterInstance();
        it.setText(text);
        return it;
    }

    @Overwrite
    public static int findPrecedingBreak(String text, int index) {
        return oneconfig$chars(text).preceding(index);
    }

    @Overwrite
    public static int findFollowingBreak(String text, int index) {
        return oneconfig$chars(text).following(index);
    }

    @Overwrite
    private static boolean canBeEmojiOrPictographic(String text) {
        return text.codePoints().anyMatch((cp) -> {
            // 65039 is U+FE0F, the emoji presentation selector, so text containing it counts as
            // possibly emoji.
            return Character.isEmoji(cp) || Character.isExtendedPictographic(cp) || cp == 65039;
        });
    }

    /**
     * Skips to the first break at or after {@code offset}, then returns the first break where
     * whitespace is followed by non-whitespace, or the last break reached if there is none.
     */
    @Overwrite
    public static int findNextNonWhitespaceSymbolsSubsequenceStartOffset(int offset, String text) {
        BreakIterator it = oneconfig$chars(text);

        int next;
        // Advance to the first break at or past offset; -1 is BreakIterator.DONE.
        for(next = it.next(); next < offset && next != -1; next = it.next()) {
        }
        int current = next;
        // Stops before text.length() so codePointAt never reads past the end. If offset lies past
        // the last break, current is -1 and that is returned.
        for(next = it.next(); next != -1 && next < text.length(); next = it.next()) {
            if (isWhitespace(text.codePointAt(current)) && !isWhitespace(text.codePointAt(next))) {
                return next;
            }
            current = next;
        }

        return next != -1 ? next : current;
    }

    @Overwrite
    public static int midpointPositionWithUnicodeSymbols(String text) {
        // Counts code points, not chars: for "a😀b" half is 1, and i < half takes one break,
        // landing at 1, just after the "a".
        int half = (int) text.codePoints().count() / 2;
        BreakIterator it = oneconfig$chars(text);
        int pos = 0;

        for (int i = 0; i < half; i++) pos = it.next();

        return pos;
    }
}
