package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.runtime.mutableStateListOf
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.util.UUID
import org.apache.logging.log4j.LogManager
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.internal.AtomicFiles

/**
 * The player's custom themes (at most [CustomThemeSpec.MAX]), kept in OneConfig's own folder as a JSON list of the
 * specs ([CustomThemeSpec.toJson]); each change is written at once and shown in [ThemeRegistry].
 */
object CustomThemes {
    private val LOGGER = LogManager.getLogger("OneConfig/Themes")
    private const val FILE = "custom-themes.json"

    /** The custom themes, in the order they were made. */
    val specs = mutableStateListOf<CustomThemeSpec>().also { it.addAll(load()) }

    /** Makes a custom theme from [source] (its base, light mode and colours) named [name]; null when [CustomThemeSpec.MAX] exist. */
    fun createFrom(source: UITheme, name: String): CustomThemeSpec? {
        if (specs.size >= CustomThemeSpec.MAX) return null
        val spec = source.customSpec?.copy(id = newId(), name = CustomThemeSpec.sanitizeName(name)) ?: run {
            val base = when {
                source.isPolyGlass -> CustomBase.POLYGLASS
                source.isMinecraftStyle -> CustomBase.MINECRAFT
                else -> CustomBase.POLYFROSTED
            }
            // the source's own colours over its base family's defaults
            CustomThemeSpec.fromBase(newId(), name, base, source.isLight).copy(
                background = source.pageBackground.copy(alpha = 1f),
                surface = source.componentBackground.copy(alpha = 1f),
                text = source.textColor,
                textSecondary = source.textColorSecondary,
                border = source.borderColor,
            )
        }
        update(spec)
        return spec
    }

    /** Adds the theme of the share [code]; null when the code does not parse or [CustomThemeSpec.MAX] exist. */
    fun import(code: String): CustomThemeSpec? {
        if (specs.size >= CustomThemeSpec.MAX) return null
        val spec = CustomThemeSpec.decode(code, newId()) ?: return null
        update(spec)
        return spec
    }

    /** Saves [spec] in place of the custom theme with its id, or as a new one. */
    fun update(spec: CustomThemeSpec) {
        val at = specs.indexOfFirst { it.id == spec.id }
        if (at >= 0) specs[at] = spec else specs.add(spec)
        save()
        ThemeRegistry.putCustom(spec.toUITheme())
    }

    /** Deletes the custom theme with the id [id]. */
    fun remove(id: String) {
        val spec = specs.firstOrNull { it.id == id } ?: return
        specs.remove(spec)
        save()
        ThemeRegistry.removeCustom(spec.themeId)
    }

    private fun newId(): String = UUID.randomUUID().toString().replace("-", "").take(12)

    private fun file() = ConfigManager.internal().folder.resolve(FILE)

    private fun load(): List<CustomThemeSpec> {
        val file = file()
        if (!Files.isRegularFile(file)) return emptyList()
        return try {
            JsonParser.parseString(Files.readString(file)).asJsonArray.mapNotNull { element ->
                element.takeIf { it.isJsonObject }?.asJsonObject?.let { json ->
                    json.get("id")?.takeIf { it.isJsonPrimitive }?.asString?.let { CustomThemeSpec.fromJson(json, it) }
                }
            }.take(CustomThemeSpec.MAX)
        } catch (e: Exception) {
            LOGGER.error("Could not read the custom themes from {}", file, e)
            emptyList()
        }
    }

    private fun save() {
        val out = JsonArray()
        specs.forEach { spec -> out.add(spec.toJson(true)) }
        try {
            AtomicFiles.write(file(), out.toString().toByteArray(StandardCharsets.UTF_8))
        } catch (e: Exception) {
            LOGGER.error("Could not save the custom themes to {}", file(), e)
        }
    }
}
