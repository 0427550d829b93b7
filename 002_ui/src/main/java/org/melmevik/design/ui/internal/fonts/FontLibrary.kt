package org.melmevik.design.ui.internal.fonts

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontListFontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.SeekableByteChannel
import java.nio.file.FileAlreadyExistsException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.StandardOpenOption
import java.nio.file.attribute.BasicFileAttributes
import java.util.concurrent.ConcurrentHashMap
import org.melmevik.compose.backend.PolyFontSource
import org.melmevik.design.ui.internal.themes.minecraftTypography
import org.melmevik.design.ui.internal.themes.polyfrostedDark
import org.melmevik.design.ui.theme.FontFace
import org.melmevik.design.ui.theme.FontFamilyInfo
import org.melmevik.design.ui.theme.FontInstall
import org.melmevik.design.ui.theme.FontProblem
import org.melmevik.design.ui.theme.FontProblemReason
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.design.ui.theme.FontSlotSpec
import org.melmevik.design.ui.theme.FontSource
import org.melmevik.design.ui.theme.LoadedFont
import org.melmevik.design.ui.theme.LoadedFonts
import org.melmevik.design.ui.theme.message

/**
 * Finds the configured fonts on disk, reads their names and faces, and builds the Compose
 * families for a theme.
 *
 * A face that will not read becomes a [FontProblem] and its slot falls through to the next
 * choice. Every file is checked with [FontFileReader] and the registrar before Compose sees it.
 * Parsed names are remembered by file identity, size and modified time, and each family is
 * remembered by its fonts, so the same faces are not rebuilt for every slot that names them.
 */
class FontLibrary internal constructor(
    private val registrar: FontRegistrar = FontManagerRegistrar,
) {

    private val parsed = ConcurrentHashMap<FileKey, Parsed>()
    private val validated = ConcurrentHashMap<String, Boolean>()
    private val families = ConcurrentHashMap<List<Font>, SizedFamily>()

    /**
     * Resolves every slot. [overrides] are the user's picks and take precedence over the
     * theme's own choices.
     */
    fun load(
        theme: Map<FontSlot, FontSlotSpec>,
        overrides: Map<FontSlot, FontSlotSpec>,
        themeFolder: Path?,
        fontsFolder: Path?,
        /** Consulted after the Fonts folder. */
        systemFolders: List<Path>,
    ): LoadedFonts {
        val problems = mutableListOf<FontProblem>()
        val faces = mutableMapOf<FontSlot, LoadedFont>()
        // The folders are walked at most once, and only when a slot needs them.
        val folders = Folders(
            fonts = lazy { scan(fontsFolder) },
            system = lazy { systemFolders.flatMap(::scan) },
        )

        for (slot in FontSlot.entries) {
            // A user's pick that fails falls through to the theme's own pick.
            val loaded = overrides[slot]
                ?.let { contained(slot, it, problems) { resolve(slot, it, fontsFolder, folders, userPick = true, problems) } }
                ?: theme[slot]?.let { contained(slot, it, problems) { resolve(slot, it, themeFolder, folders, userPick = false, problems) } }
            if (loaded != null) faces[slot] = loaded
        }
        return LoadedFonts(faces, problems)
    }

    /**
     * Runs [block] and gives back what it made, or records the spec as unreadable and gives
     * null if it threw.
     */
    private inline fun contained(
        slot: FontSlot,
        spec: FontSlotSpec,
        problems: MutableList<FontProblem>,
        block: () -> LoadedFont?,
    ): LoadedFont? = try {
        block()
    } catch (_: RuntimeException) {
        // The family stands in for the file label because the failure cannot be tied to one file.
        problems += FontProblem(slot, FontProblemReason.Unreadable, spec.family, spec.family)
        null
    }

    /** Groups the files by family name and lists their faces. */
    fun families(folders: List<Path>): List<FontFamilyInfo> {
        // Groups are built in folder order and then path order, so the display name comes from the
        // first file found.
        val files = folders.flatMap(::scan)
        return files
            .groupBy { normalize(it.info.family) }
            .map { (_, group) ->
                FontFamilyInfo(
                    group.first().info.family,
                    group
                        .map { it.face() }
                        .sortedWith(compareBy<FontFace> { it.weight }.thenBy { it.italic }),
                )
            }
            .sortedBy { it.name.lowercase() }
    }

    /** Registers a face found earlier, if its file is still the one its key was made from. */
    fun register(face: FontFace): Boolean {
        // The pixel flag is read back from the key's suffix, so the key rebuilt from the file
        // below can be compared with it.
        val pixel = face.key.endsWith("|pixel")
        val found = (examine(face.file, face.file.toString()) as? Examined.Found)?.file ?: return false
        // If the file's identity, size or modified time changed since the face was listed, the
        // keys differ and nothing is registered.
        if (found.key.registration(pixel) != face.key) return false
        return validate(face.key, pixel) { readCapped(face.file) }
    }

    /** Copies the file the user picked into [folder] and says what it is called. */
    fun install(source: Path, folder: Path?): FontInstall {
        val name = source.fileName?.toString() ?: source.toString()
        if (folder == null) {
            return FontInstall.Failed(
                FontProblemReason.CannotSave,
                FontProblemReason.CannotSave.message(null, null),
            )
        }
        if (!isFontName(name)) return installFail(name, FontProblemReason.UnsupportedType)

        // A missing or unreadable source is a failure to report, not an exception to let
        // escape into a click handler.
        val bytes = try {
            if (!Files.isRegularFile(source)) return installFail(name, FontProblemReason.Missing)
            // Checking the size first avoids reading a file already known to be too large. The
            // capped read still covers a file that grows in between.
            if (Files.size(source) > MAX_FILE_BYTES) return installFail(name, FontProblemReason.TooLarge)
            readCapped(source) ?: return installFail(name, FontProblemReason.TooLarge)
        } catch (_: IOException) {
            return installFail(name, FontProblemReason.Unreadable)
        } catch (_: SecurityException) {
            return installFail(name, FontProblemReason.Unreadable)
        }

        // It has to prove it parses before it is kept, or a garbage file sits in the folder
        // and shows up in the picker.
        val info = FontFileReader.parse { offset, length -> slice(bytes, offset, length) }
            ?: return installFail(name, FontProblemReason.Unreadable)

        // One install at a time, so two imports do not race for the same name.
        return synchronized(this) {
            try {
                copyInto(folder, name, bytes, info)
            } catch (_: IOException) {
                installFail(name, FontProblemReason.CannotSave)
            } catch (_: SecurityException) {
                installFail(name, FontProblemReason.CannotSave)
            }
        }
    }

    private fun installFail(name: String, reason: FontProblemReason): FontInstall =
        FontInstall.Failed(reason, reason.message(name, null))

    private fun copyInto(folder: Path, name: String, bytes: ByteArray, info: FaceInfo): FontInstall {
        // Import is the one action allowed to create the folder; a scan treats a missing
        // folder as empty.
        Files.createDirectories(folder)

        // Importing the same font twice installs it once, which keeps the picker from
        // listing the file two times.
        identical(folder, bytes)?.let { existing ->
            val file =
                (examine(existing, existing.fileName.toString()) as? Examined.Found)?.file
                    ?: return copyIntoRefused(name)
            val key = file.key.registration(pixel = false)
            if (!validate(key, false) { bytes }) return copyIntoRefused(name)
            // Found rather than failed, because the font is in the folder and is the one the
            // user asked for.
            return FontInstall.Installed(existing, file.info.family)
        }

        // Check, then publish without replacing. Two imports can race, or the user can add a
        // file by hand, so a name that looks free may no longer be.
        //
        // The bytes are staged under a temporary name, so a half-written file never appears
        // under its real one.
        val staging = Files.createTempFile(folder, ".install-", ".tmp")
        try {
            Files.write(staging, bytes)
            // The key uses the staged file's size and modified time.
            val size = Files.size(staging)
            val modified = Files.getLastModifiedTime(staging).toMillis()
            for (target in candidates(folder, name)) {
                if (Files.exists(target, LinkOption.NOFOLLOW_LINKS)) continue
                // The key is built for the target path with the staged file's size and modified
                // time. A hard link shares those, and a rename within the folder keeps them, so a
                // later scan of the target computes the same key.
                val key = FileKey(fileId(target), size, modified).registration(pixel = false)
                // A font the registrar refuses is not saved.
                if (!validate(key, false) { bytes }) return copyIntoRefused(name)
                if (publish(staging, target)) {
                    return FontInstall.Installed(target, info.family)
                }
            }
        } finally {
            // After a hard link the staged name still points at the data and has to go. After a
            // move it is already gone, so this does nothing. On a refusal it removes the unused
            // copy.
            Files.deleteIfExists(staging)
        }
        return FontInstall.Failed(
            FontProblemReason.CannotSave,
            FontProblemReason.CannotSave.message(name, null),
        )
    }

    /**
     * Publishes the staged file at [target] without replacing anything there, or returns
     * false when the name is already taken. A hard link is tried first; where that fails,
     * the staged file is moved instead.
     */
    @Throws(IOException::class)
    private fun publish(staging: Path, target: Path): Boolean = try {
        // Creating the link fails when the target already exists, so a file that appeared since
        // the check is never replaced.
        Files.createLink(target, staging)
        true
    } catch (_: FileAlreadyExistsException) {
        false
    } catch (_: UnsupportedOperationException) {
        try {
            // Without REPLACE_EXISTING the move refuses an existing target rather than overwriting
            // it.
            Files.move(staging, target)
            true
        } catch (_: FileAlreadyExistsException) {
            false
        }
    } catch (_: IOException) {
        // No hard links here. The move refuses an existing target rather than overwriting.
        try {
            Files.move(staging, target)
            true
        } catch (_: FileAlreadyExistsException) {
            false
        }
    }

    private fun copyIntoRefused(name: String): FontInstall =
        FontInstall.Failed(
            FontProblemReason.Unreadable,
            FontProblemReason.Unreadable.message(name, null),
        )

    /** A stable name for a path, for the registration key. */
    private fun fileId(path: Path): String = try {
        path.toAbsolutePath().toUri().toString()
    } catch (_: RuntimeException) {
        // A filesystem that cannot render a URI still has to key consistently.
        path.toAbsolutePath().toString()
    }

    /**
     * Whether a file with exactly these bytes is already in the folder. The paths are
     * sorted, so the copy it finds is the same one every time.
     */
    private fun identical(folder: Path, bytes: ByteArray): Path? {
        val paths = mutableListOf<Path>()
        // The empty option set means symbolic links are not followed. The walk goes at most four
        // levels down.
        Files.walkFileTree(folder, emptySet(), MAX_DEPTH, FontFileCollector(paths))
        paths.sort()
        // Comparing sizes first means only files of the same length are read in full.
        return paths.firstOrNull { path ->
            try {
                Files.size(path) == bytes.size.toLong() && readCapped(path)?.contentEquals(bytes) == true
            } catch (_: IOException) {
                false
            } catch (_: SecurityException) {
                // One unreadable file in the folder is not a reason to refuse the import.
                false
            }
        }
    }

    /** Collects font files, skipping whatever cannot be visited rather than stopping. */
    private class FontFileCollector(private val paths: MutableList<Path>) : SimpleFileVisitor<Path>() {
        override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
            if (isFontName(file.fileName?.toString().orEmpty())) paths.add(file)
            return FileVisitResult.CONTINUE
        }

        override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult =
            FileVisitResult.CONTINUE

        /**
         * The default rethrows an error from reading a directory. Continuing means one unreadable
         * subfolder does not end the walk.
         */
        override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult =
            FileVisitResult.CONTINUE
    }

    /** The name itself first, then "base (n).ext" for each further try. */
    private fun candidates(folder: Path, name: String): Sequence<Path> {
        val dot = name.lastIndexOf('.')
        // isFontName has already required a ".ttf", ".otf" or ".ttc" ending, so there is always a
        // dot. For "Inter.ttf" the tries are "Inter.ttf", "Inter (2).ttf", up to "Inter
        // (1000).ttf".
        val base = name.substring(0, dot)
        val extension = name.substring(dot)
        return (1..MAX_NAME_TRIES).asSequence().map { n ->
            folder.resolve(if (n == 1) name else "$base ($n)$extension")
        }
    }

    /** A copy of the range asked for, or null when it runs off either end. */
    private fun slice(bytes: ByteArray, offset: Long, length: Int): ByteArray? {
        // Both sides are Longs, so a large offset cannot wrap. For 100 bytes, offset 96 and length
        // 8 reach 104 and give null.
        if (offset < 0 || length < 0 || offset + length > bytes.size) return null
        // The range check guarantees both ends fit in an Int.
        return bytes.copyOfRange(offset.toInt(), offset.toInt() + length)
    }

    /** Picks the first source along the chain that yields a face for this slot. */
    private fun resolve(
        slot: FontSlot,
        spec: FontSlotSpec,
        /** The theme or fonts folder [spec]'s files sit in, or null when there isn't one. */
        base: Path?,
        folders: Folders,
        /** Whether this is the user's pick rather than the theme's. */
        userPick: Boolean,
        problems: MutableList<FontProblem>,
    ): LoadedFont? {
        val sizing = FontSizing.sizing(spec)

        if (spec.files.isNotEmpty()) {
            val inFolder = spec.files.mapNotNull { file(slot, spec.family, it, base, problems) }
            val source = if (userPick) FontSource.FontsFolder else FontSource.ThemeFolder
            build(slot, spec.family, inFolder, sizing, source, fallback = false, userPick, problems)?.let { return it }
        }

        // The declared family and then each fallback down the chain, the earlier sources
        // winning for every name. A source whose files all fail falls to the next source
        // rather than aborting the slot.
        val names = (listOf(spec.family) + spec.fallback).filter { it.isNotBlank() }.distinctBy(::normalize)
        for ((index, name) in names.withIndex()) {
            var known = false
            for ((source, files) in listOf(
                FontSource.FontsFolder to folders.fonts,
                FontSource.SystemFonts to folders.system,
            )) {
                val matched = match(files.value, name)
                if (matched.isEmpty()) continue
                known = true
                // A family found only through the fallback list is marked as a fallback.
                build(slot, name, matched, sizing, source, fallback = index > 0, userPick, problems)?.let { return it }
            }
            // A bundled family is tried only after both folders failed to give a usable face for
            // this name.
            bundled(slot, name, sizing, fallback = index > 0, userPick)?.let { return it }
            // Report the name only when no folder had a file for it.
            if (!known) problems += FontProblem(slot, FontProblemReason.FamilyNotFound, name, null)
        }
        return null
    }

    private fun file(
        slot: FontSlot,
        family: String,
        relative: String,
        base: Path?,
        problems: MutableList<FontProblem>,
    ): ScannedFile? {
        if (!isFontName(relative)) return fileFail(problems, slot, family, relative, FontProblemReason.UnsupportedType)
        if (base == null) return fileFail(problems, slot, family, relative, FontProblemReason.Missing)
        // A hand-edited file can name something outside the folder with ../.
        val target = try {
            base.resolve(relative).normalize()
        } catch (_: InvalidPathException) {
            return fileFail(problems, slot, family, relative, FontProblemReason.Missing)
        }
        // The written path is compared before the file is touched, so a name outside the folder is
        // never probed.
        if (!target.toAbsolutePath().normalize().startsWith(base.toAbsolutePath().normalize()))
            return fileFail(problems, slot, family, relative, FontProblemReason.OutsideFolder)

        // Existence is checked first because resolving the real path of a missing file fails, and
        // that failure would be reported as OutsideFolder instead of Missing.
        if (!exists(target)) return fileFail(problems, slot, family, relative, FontProblemReason.Missing)
        // Symlinks are resolved as well, so a link cannot lead out of the folder.
        if (!inside(base, target)) return fileFail(problems, slot, family, relative, FontProblemReason.OutsideFolder)

        return when (val result = examine(target, relative)) {
            is Examined.Found -> result.file
            is Examined.Failed -> fileFail(problems, slot, family, relative, result.reason)
        }
    }

    /** Builds one family's [LoadedFont], or null when not a single face of it could be read. */
    private fun build(
        slot: FontSlot,
        name: String,
        files: List<ScannedFile>,
        sizing: SlotSizing,
        source: FontSource,
        fallback: Boolean,
        userPick: Boolean,
        problems: MutableList<FontProblem>,
    ): LoadedFont? {
        // The pixel slot always registers as pixel. Any other slot does so only when its sizing
        // sets a pixel size.
        val pixel = slot == FontSlot.Pixel || sizing.pixelSize != null
        val keep = hashSetOf<Pair<Int, Boolean>>()
        val fonts = mutableListOf<Font>()
        val faces = mutableListOf<FontFace>()
        for (file in files) {
            val face = file.info.renderWeight to file.info.italic
            // The first file for each weight and italic pair wins, and scanned files come in
            // sorted path order, so the choice is stable. A face is marked only after it
            // validates, so a rejected file does not block a later file with the same face.
            if (face in keep) continue
            // Each file is checked by the registrar, once per key, before Compose gets it.
            val key = file.key.registration(pixel)
            val verdict = validate(key, pixel) { readCapped(file.path) }
            if (!verdict) {
                problems += FontProblem(slot, FontProblemReason.Unreadable, name, file.label)
                continue
            }
            keep += face
            // The bytes are read from the path when the font is opened.
            val path = file.path
            fonts += PolyFontSource(
                key,
                { readCapped(path) ?: throw IOException("$path is over 10 MB.") },
                FontWeight(file.info.renderWeight),
                if (file.info.italic) FontStyle.Italic else FontStyle.Normal,
                null,
            )
            faces += file.face(pixel)
        }
        // Returning null lets the caller move on to the next source or name.
        if (fonts.isEmpty()) return null
        val family = family(fonts, sizing)
        // Sizing is registered only for a family that is actually returned.
        FontSizing.register(family, sizing)
        return LoadedFont(slot, family, name, source, fallback, userPick, faces, sizing.adjust, sizing.pixelSize)
    }

    private fun bundled(
        slot: FontSlot,
        name: String,
        sizing: SlotSizing,
        fallback: Boolean,
        userPick: Boolean,
    ): LoadedFont? {
        val key = normalize(name)
        val entry = bundledFamilies.entries.firstOrNull { normalize(it.key) == key } ?: return null
        val family = family(entry.value, sizing)
        FontSizing.register(family, sizing)
        return LoadedFont(slot, family, entry.key, FontSource.Bundled, fallback, userPick, emptyList(), sizing.adjust, sizing.pixelSize)
    }

    /**
     * One [FontFamily] per list of fonts, reused while the sizing it was built with matches,
     * so slots that name the same faces share one family.
     */
    private fun family(fonts: List<Font>, sizing: SlotSizing): FontFamily {
        // A cached family built with different sizing is replaced, so the most recent sizing for a
        // list of fonts is the one kept.
        families[fonts]?.let { if (it.sizing == sizing) return it.family }
        val family = SizedFamily(sizing, FontFamily(fonts))
        families[fonts] = family
        return family.family
    }

    /** A cached family with the sizing it was built for. */
    private class SizedFamily(val sizing: SlotSizing, val family: FontFamily)

    /**
     * Whether the registrar accepts the font under [key]. The answer is remembered per key;
     * bytes that cannot be read give false and are not remembered.
     */
    private inline fun validate(key: String, pixel: Boolean, read: () -> ByteArray?): Boolean {
        /**
         * A remembered false is returned as well, so a refused key is not offered to the registrar
         * again.
         */
        validated[key]?.let { return it }
        val bytes = try {
            read()
        } catch (_: IOException) {
            null
        } catch (_: SecurityException) {
            null
        } ?: return false
        val valid = registrar.register(key, bytes, pixel)
        validated[key] = valid
        return valid
    }

    private fun match(files: List<ScannedFile>, family: String): List<ScannedFile> {
        val key = normalize(family)
        // Names declared in the file first, then the file name without its extension.
        files.filter { it.info.names.any { n -> normalize(n) == key } }
            .takeIf { it.isNotEmpty() }?.let { return it }
        // The file name is used only when no declared name matched. "Fira-Sans.ttf" gives
        // "firasans" and matches "Fira Sans".
        return files.filter { normalize(it.path.fileName.toString().substringBeforeLast('.')) == key }
    }

    /**
     * Walks a folder for font files. A missing or unreadable folder is an empty result, not
     * an error.
     */
    private fun scan(folder: Path?): List<ScannedFile> {
        if (folder == null) return emptyList()
        val paths = mutableListOf<Path>()
        try {
            if (!Files.isDirectory(folder)) return emptyList()
            Files.walkFileTree(folder, emptySet(), MAX_DEPTH, FontFileCollector(paths))
        } catch (_: IOException) {
            return emptyList()
        } catch (_: SecurityException) {
            return emptyList()
        }
        paths.sort()
        // The label is the path relative to the scanned folder, which is what problem reports
        // show.
        return paths.mapNotNull { examine(it, folder.relativize(it).toString()).let { e -> (e as? Examined.Found)?.file } }
    }

    /**
     * The parsed face for a file, cached under its identity, size and modified time. Only
     * the parts of the file the parser asks for are read.
     */
    private fun examine(path: Path, /** The name used in problem reports. */ label: String): Examined {
        val metadata = try {
            Files.readAttributes(path, BasicFileAttributes::class.java)
        } catch (_: IOException) {
            return Examined.Failed(FontProblemReason.Missing)
        } catch (_: SecurityException) {
            return Examined.Failed(FontProblemReason.Missing)
        }
        if (!metadata.isRegularFile) return Examined.Failed(FontProblemReason.Missing)
        val size = metadata.size()
        if (size > MAX_FILE_BYTES) return Examined.Failed(FontProblemReason.TooLarge)

        // The identity includes the absolute path, so the same bytes at two paths are cached
        // separately.
        val key = FileKey(fileId(path), size, metadata.lastModifiedTime().toMillis())
        // Two threads can both parse the same key; the first stored value is kept. The returns
        // inside leave the function without storing anything, so a read error is retried on the
        // next call.
        val parsed = parsed.getOrPut(key) {
            try {
                Parsed(readInfo(path, size))
            } catch (_: IOException) {
                // A failed read is not cached under this key; only a finished parse is.
                return Examined.Failed(FontProblemReason.Unreadable)
            } catch (_: SecurityException) {
                return Examined.Failed(FontProblemReason.Unreadable)
            }
        }
        val info = parsed.info ?: return Examined.Failed(FontProblemReason.Unreadable)
        return Examined.Found(ScannedFile(path, label, key, info))
    }

    private fun readInfo(path: Path, size: Long): FaceInfo? =
        Files.newByteChannel(path, StandardOpenOption.READ).use { channel ->
            FontFileReader.parse { offset, length -> readAt(channel, size, offset, length) }
        }

    /**
     * Exactly [length] bytes from [offset], or null when the range is outside [size] or the
     * channel ends early. [SeekableByteChannel.read] may return fewer bytes than asked for,
     * so it is called until the buffer is full.
     */
    private fun readAt(channel: SeekableByteChannel, size: Long, offset: Long, length: Int): ByteArray? {
        // For size 100, offset 96 and length 8, the range ends at 104 and the result is null
        // before anything is read.
        if (offset < 0 || length < 0 || offset + length > size) return null
        val buffer = ByteBuffer.allocate(length)
        channel.position(offset)
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) return null
        }
        // The buffer was allocated at exactly this length, so its backing array is the full
        // result.
        return buffer.array()
    }

    /** Whether [path] exists; false when the check is not allowed. */
    private fun exists(path: Path): Boolean = try {
        Files.exists(path)
    } catch (_: SecurityException) {
        false
    }

    /** A [ScannedFile] or the reason the file would not produce one. */
    private sealed interface Examined {
        class Found(val file: ScannedFile) : Examined
        class Failed(val reason: FontProblemReason) : Examined
    }

    /**
     * Wrapping the result lets a file that reads but does not parse be cached as a null info,
     * since a ConcurrentHashMap cannot hold null values.
     */
    private class Parsed(val info: FaceInfo?)

    private fun fileFail(
        problems: MutableList<FontProblem>,
        slot: FontSlot,
        family: String,
        relative: String,
        reason: FontProblemReason,
    ): ScannedFile? {
        problems += FontProblem(slot, reason, family, relative)
        return null
    }

    private class Folders(
        val fonts: Lazy<List<ScannedFile>>,
        val system: Lazy<List<ScannedFile>>,
    )

    companion object {
        /** Deep enough for a font that lives in a subfolder, shallow enough not to wander. */
        private const val MAX_DEPTH = 4

        /** Highest "(n)" suffix tried before giving up. */
        private const val MAX_NAME_TRIES = 1000

        /** The largest font file this will read. */
        const val MAX_FILE_BYTES: Long = 10 * 1024 * 1024

        /** The extensions a font manager will open. */
        fun isFontName(name: String): Boolean {
            val lower = name.lowercase()
            return lower.endsWith(".ttf") || lower.endsWith(".otf") || lower.endsWith(".ttc")
        }

        /**
         * Lowercased, with everything but letters and digits removed, so "fira sans" and
         * "FiraSans" are one name.
         */
        fun normalize(name: String): String =
            name.lowercase().filter(Char::isLetterOrDigit)

        /**
         * The file's bytes, or null when it is over [MAX_FILE_BYTES].
         *
         * Takes one past the limit and lets the length decide, so the check has no gap
         * between "the size" and "the read" for the file to grow in.
         */
        fun readCapped(path: Path): ByteArray? {
            // This reads at most 10,485,761 bytes. A file of exactly 10,485,760 bytes is kept, and
            // a file that grew past that since its size was checked comes back as 10,485,761 bytes
            // and is refused.
            val bytes = Files.newInputStream(path).use { it.readNBytes((MAX_FILE_BYTES + 1).toInt()) }
            return bytes.takeIf { it.size.toLong() <= MAX_FILE_BYTES }
        }

        /**
         * Whether [path] is inside [base], both as written and after [realPath] resolves
         * symlinks. A failure to resolve counts as outside.
         */
        fun inside(base: Path, path: Path, realPath: (Path) -> Path = Path::toRealPath): Boolean {
            // The spelling alone cannot be trusted once symlinks exist, so the real paths are
            // compared as well.
            if (!path.toAbsolutePath().normalize().startsWith(base.toAbsolutePath().normalize())) return false
            return try {
                // The base is resolved as well, because the folder itself may be reached through a
                // symlink.
                realPath(path).startsWith(realPath(base))
            } catch (_: IOException) {
                false
            } catch (_: SecurityException) {
                false
            }
        }

        /** The font families of the app's own themes, by name, available with no files at all. */
        private val bundledFamilies: Map<String, List<Font>> by lazy {
            // A bundled family that is not a plain list of fonts is left out and cannot be named
            // by a slot.
            mapOf(
                "Poppins" to polyfrostedDark.typography.family,
                "Minecraft" to minecraftTypography.family,
            ).mapNotNull { (name, family) ->
                (family as? FontListFontFamily)?.let { name to it.fonts }
            }.toMap()
        }
    }
}
