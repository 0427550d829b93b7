package org.melmevik.oneconfig.api.platform.v1.internal;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.TranslationArgument;
import net.kyori.adventure.text.flattener.ComponentFlattener;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.minecraft.client.Minecraft;
import org.melmevik.oneconfig.api.platform.v1.CompatibilityPlatform;
import org.melmevik.oneconfig.api.platform.v1.Keys;
import org.melmevik.oneconfig.api.platform.v1.Platform;

/**
 * The game's settings as OneConfig reads them (the {@link CompatibilityPlatform} service), and what OneConfig knows
 * about the mods it runs alongside.
 */
public final class CompatibilityPlatformImpl implements CompatibilityPlatform {
    /**
     * Mod ids of live copies (mods Hotwire runs under a new id) mapped to the id of the mod they copy; set by
     * Hotwire, empty without it.
     */
    public static volatile Map<String, String> liveCopies = Map.of();

    /** Plain text, with translatable parts translated by the game. */
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.builder()
            .flattener(ComponentFlattener.basic().toBuilder()
                    .mapper(TranslatableComponent.class, c -> Platform.i18n().translateString(c.key(),
                            c.arguments().stream().map(CompatibilityPlatformImpl::argument).toArray()))
                    .build())
            .build();

    @Override
    public Options options() {
        return () -> (float) Minecraft.getInstance().getWindow().getGuiScale();
    }

    @Override
    public Keys keys() {
        return KeysHolder.KEYS;
    }

    @Override
    public Object wrapPlatformComponent(Object value) {
        if (value instanceof net.minecraft.network.chat.Component component) {
            return Component.text(component.getString());
        }
        return value;
    }

    @Override
    public String resolveComponent(Component component) {
        return PLAIN.serialize(component);
    }

    private static Object argument(TranslationArgument argument) {
        return argument.value() instanceof Component component ? PLAIN.serialize(component) : argument.value();
    }

    private static final class KeysHolder {
        static final Keys KEYS = Platform.load(Keys.class);
    }
}
