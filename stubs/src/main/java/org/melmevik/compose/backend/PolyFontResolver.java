// Replaces the render library org.melmevik.compose (not in the tree, not served): Compose Desktop's own font
// resolver (Skia font loader and caches, as its default resolver has them), with a resolve interceptor that
// turns families of PolyFontSources into fonts Compose Desktop loads. Java, as these Compose classes are
// Kotlin-internal.
package org.melmevik.compose.backend;

import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontFamilyResolverImpl;
import androidx.compose.ui.text.font.FontListFontFamilyTypefaceAdapter;
import androidx.compose.ui.text.font.PlatformFontFamilyTypefaceAdapter;
import androidx.compose.ui.text.font.PlatformResolveInterceptor;
import androidx.compose.ui.text.font.SkiaFontLoader;
import androidx.compose.ui.text.font.TypefaceRequestCache;
import androidx.compose.ui.text.platform.FontCache;

final class PolyFontResolver implements PlatformResolveInterceptor {
    private PolyFontResolver() {
    }

    @Override
    public FontFamily interceptFontFamily(FontFamily fontFamily) {
        return PolyFontFamilies.loadable(fontFamily);
    }

    static FontFamily.Resolver create() {
        return new FontFamilyResolverImpl(new SkiaFontLoader(new FontCache()), new PolyFontResolver(),
                new TypefaceRequestCache(), new FontListFontFamilyTypefaceAdapter(), new PlatformFontFamilyTypefaceAdapter());
    }
}
