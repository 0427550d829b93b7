/*
 * Runs the profiles page. It lists config profiles from ConfigManager, merged with the favourites
 * and icons kept in a shared profiles.json, and sends every change through runProfileAction. That
 * helper raises the busy flag and runs the work on Dispatchers.IO inside NonCancellable. It
 * reloads the list even after a failure, then applies the result on the UI thread, where a
 * cancelled owner job leaves the Compose state untouched and only reports failures. File choosers
 * for import and export go through profileDialogBody, which waits for the overlay, asks on IO and
 * passes a non-null choice on as an instant profile action. Archives are plain zips of one profile
 * folder's files, and a failed import deletes the profile it had just created.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.melmevik.design.ui.components.Card
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.ControlStyle
import org.melmevik.design.ui.components.EmptyState
import org.melmevik.design.ui.components.Icon
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.MoreButton
import org.melmevik.design.ui.components.TabItem
import org.melmevik.design.ui.components.TabRow
import org.melmevik.design.ui.components.Text
import org.melmevik.design.ui.components.Switch
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.components.TextField
import org.melmevik.design.ui.components.UiText
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.internal.AtomicFiles
import org.melmevik.oneconfig.api.notifications.v1.Notifications
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.keybind.ProfileKeybinds
import org.melmevik.oneconfig.api.ui.v1.components.KeybindField

/** One profile as the profiles page shows it; [id] is the profile's name ("" for the default profile). */
internal data class UiProfile(
    val id: String,
    val name: String,
    val active: Boolean,
    val favorite: Boolean,
    val icon: String?,
)

/** The icons a profile can be given. */
private val ProfileIcons = listOf("group", "settings", "hud", "folder", "info", "search")

/** The profiles' favourites and icons, kept in OneConfig's own folder (the same for every profile). */
private object ProfileMeta {
    /**
     * Both collections are keyed by profile id; the linked set and map keep their insertion order
     * when written back to JSON. read() replaces a collection that comes out of the file as null
     * with an empty one.
     */
    class Data(val favorites: MutableSet<String> = linkedSetOf(), val icons: MutableMap<String, String> = linkedMapOf())

    /**
     * Pretty printing keeps profiles.json readable by hand; the same instance serves both reads
     * and writes.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Resolved on every call instead of being cached, so it follows whatever ConfigManager's
     * internal folder is at that moment.
     */
    private fun file(): Path = ConfigManager.internal().folder.resolve("profiles.json")

    /**
     * read and edit both lock this object, and edit calls read while holding the lock. This makes
     * the read, modify and write steps one unit, so two profile actions on IO threads cannot
     * overwrite each other's change.
     */
    @Synchronized
    fun <T> edit(block: (favorites: MutableSet<String>, icons: MutableMap<String, String>) -> T): T {
        /**
         * The whole file is rewritten after the block runs, even when the block changed nothing.
         */
        val data = read()
        val out = block(data.favorites, data.icons)
        /**
         * If the block throws, this write is skipped and the exception reaches the caller, so the
         * file keeps its previous contents.
         */
        AtomicFiles.write(file(), gson.toJson(data).toByteArray(StandardCharsets.UTF_8))
        return out
    }

    @Synchronized
    fun read(): Data {
        val file = file()
        // A missing file is not an error; it just means no profile has been starred or given an
        // icon yet.
        if (!Files.isRegularFile(file)) return Data()
        // a file that can't be read counts as no favourites and no icons
        return runCatching { gson.fromJson(Files.readString(file), Data::class.java) }.getOrNull()
            ?.let { Data(it.favorites ?: linkedSetOf(), it.icons ?: linkedMapOf()) } ?: Data()
    }

    /**
     * Moves the star and the icon from old to new, and leaves both collections unchanged when old
     * had neither. For example, favorites {A} and icons {A→hud}, renamed from A to B, become {B}
     * and {B→hud}.
     */
    fun renamed(old: String, new: String) = edit { favorites, icons ->
        if (favorites.remove(old)) favorites.add(new)
        icons.remove(old)?.let { icons[new] = it }
    }

    /**
     * Both entries are dropped, so a profile later created with the same name starts with no star
     * and no icon.
     */
    fun deleted(name: String) = edit { favorites, icons ->
        favorites.remove(name)
        icons.remove(name)
    }
}

/** The profiles, the default one first. */
internal fun loadProfiles(): List<UiProfile> {
    // Read once, so every card in the list comes from the same snapshot of the metadata.
    val meta = ProfileMeta.read()
    val active = ConfigManager.activeProfile()
    return ConfigManager.profiles().map { id ->
        UiProfile(id, profileName(id), id == active, id in meta.favorites, meta.icons[id])
    }
}

/**
 * Only the default profile, whose id is empty, gets a translated label; every other profile shows
 * its id as its name.
 */
private fun profileName(id: String) = if (id.isEmpty()) translated("oneconfig.profiles.default", "Default") else id

/**
 * Falls back to the class's simple name when the message is null or blank. For example, an
 * IOException with no message is shown as "IOException".
 */
internal fun Throwable.messageOrType(): String = message?.takeIf { it.isNotBlank() } ?: javaClass.simpleName

/** Waits until the busy overlay shown for an action has been drawn, so the work starts under it. */
internal suspend fun awaitOverlayDrawn() {
    // One frame wait resumes before that frame is drawn; the second wait resumes only after the
    // frame that carries the overlay has been produced.
    withFrameNanos { }
    withFrameNanos { }
}

/**
 * Runs [action] off the UI thread behind the busy overlay, then shows the reloaded profiles ([refresh]) and calls
 * [onSuccess], or [onError] with what went wrong. An [instant] action shows the overlay at once and starts once it is
 * drawn.
 */
internal fun runProfileAction(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    busyInstant: MutableState<Boolean>,
    profiles: MutableState<List<UiProfile>>,
    refresh: Boolean,
    instant: Boolean = false,
    onSuccess: () -> Unit = {},
    onError: (String) -> Unit = { Notifications.error(actionFailedTitle(), it) },
    action: () -> Unit,
) {
    // Set at call time, before the coroutine starts, so the overlay is part of the next frame.
    busy.value = true
    // Both flags are cleared together in applyProfileActionResult once the result has been
    // applied.
    busyInstant.value = instant
    scope.launch {
        // With refresh false, the reloaded list goes into a throwaway state, so the page's list
        // stays as it was. The controls switch uses this and only flips its own flag on success.
        val shown = if (refresh) profiles else mutableStateOf(profiles.value)
        // coroutineContext.job is the job just launched in scope. It is captured here so that a
        // cancellation of scope, such as the page leaving composition, can be seen once the work
        // is done.
        runProfileActionNonCancellable(instant, action, coroutineContext.job, onSuccess, onError, shown, busy, busyInstant)
    }
}

private fun actionFailedTitle() = translated("oneconfig.profiles.failed", "Profile action failed")

/**
 * A cancelled caller still lets the action finish; ownerJob is checked only when the result is
 * applied.
 */
private suspend fun runProfileActionNonCancellable(
    instant: Boolean,
    action: () -> Unit,
    ownerJob: Job,
    onSuccess: () -> Unit,
    onError: (String) -> Unit,
    profiles: MutableState<List<UiProfile>>,
    busy: MutableState<Boolean>,
    busyInstant: MutableState<Boolean>,
) = withContext(NonCancellable) {
    // Inside NonCancellable, the frame waits and the IO dispatch keep running even after ownerJob
    // is cancelled, so a file operation is not cut off partway through.
    finishProfileAction(instant, action, ownerJob, onSuccess, onError, profiles, busy, busyInstant)
}

private suspend fun finishProfileAction(
    instant: Boolean,
    action: () -> Unit,
    ownerJob: Job,
    onSuccess: () -> Unit,
    onError: (String) -> Unit,
    profiles: MutableState<List<UiProfile>>,
    busy: MutableState<Boolean>,
    busyInstant: MutableState<Boolean>,
) {
    // Instant actions wait for the overlay to be drawn before the work starts.
    if (instant) awaitOverlayDrawn()
    // A failing action comes back inside the result instead of being thrown, so the apply step
    // below always runs.
    val result = runProfileActionResult(action)
    // The result is applied on the UI thread, where the Compose state is written.
    Platform.screen().runOnUiThread {
        // The busy flags are cleared only inside this block, so the overlay stays up until the
        // result is on screen.
        applyProfileActionResult(ownerJob, result, onSuccess, onError, profiles, busy, busyInstant)
    }
}

private fun applyProfileActionResult(
    ownerJob: Job,
    result: ProfileActionResult,
    onSuccess: () -> Unit,
    onError: (String) -> Unit,
    profiles: MutableState<List<UiProfile>>,
    busy: MutableState<Boolean>,
    busyInstant: MutableState<Boolean>,
) {
    // With a cancelled owner, only a failure is reported and no state is touched.
    if (ownerJob.isCancelled) {
        // The page is gone, so onError, which may write an editor's error state, is skipped and
        // the failure goes to a notification instead.
        result.failure?.let { Notifications.error(actionFailedTitle(), it.messageOrType()) }
        return
    }
    try {
        // A null list means the reload failed as well; the profiles shown before the action stay
        // on screen.
        result.profiles?.let { profiles.value = it }
        // onError returns Unit, so onSuccess runs only without a failure.
        result.failure?.let { onError(it.messageOrType()) } ?: onSuccess()
    } catch (failure: Throwable) {
        // This catches a throw from onSuccess, onError or the state write, and reports it as a
        // notification instead of letting it escape the UI-thread task.
        Notifications.error(actionFailedTitle(), failure.messageOrType())
    } finally {
        // Busy flags clear even when a callback throws.
        busy.value = false
        busyInstant.value = false
    }
}

/**
 * Both the action and the reload do blocking file work, so the whole body runs on Dispatchers.IO.
 */
private suspend fun runProfileActionResult(action: () -> Unit): ProfileActionResult = withContext(Dispatchers.IO) {
    try {
        action()
        // The reload follows the action on the same IO thread, so the UI receives the state the
        // action left behind.
        ProfileActionResult(profiles = loadProfiles(), failure = null)
    } catch (failure: Throwable) {
        // Profiles are reloaded even after a failure; if that throws too, it is suppressed and
        // profiles stay null.
        val refreshed = try {
            loadProfiles()
        } catch (refreshFailure: Throwable) {
            // The reload's error is attached to the action's failure, so only the action's message
            // is shown while the second cause stays on the throwable.
            failure.addSuppressed(refreshFailure)
            null
        }
        ProfileActionResult(profiles = refreshed, failure = failure)
    }
}

/**
 * NonCancellable, so cancelling the calling scope cannot interrupt the dialog midway.
 */
private suspend fun runProfileDialogNonCancellable(
    prompt: () -> Any?,
    busy: MutableState<Boolean>,
    action: (Any?) -> Unit,
    scope: CoroutineScope,
    busyInstant: MutableState<Boolean>,
    profiles: MutableState<List<UiProfile>>,
) = withContext(NonCancellable) {
    // The prompt and the launch of the follow-up action both happen here; runProfileAction then
    // starts its own job in scope.
    profileDialogBody(prompt, busy, action, scope, busyInstant, profiles)
}

private object ProfileChoice {
    /**
     * Calls the prompt and returns its value unchanged.
     */
    operator fun invoke(prompt: () -> Any?): Any? = prompt()
}

/**
 * Profiles load first, then the flag is read, in that pair order.
 */
private suspend fun loadProfilesAndFlag(): Pair<List<UiProfile>, Boolean> = loadProfiles() to ConfigManager.profileSpecificControls()

/**
 * Defers opening the folder until the returned callback is invoked.
 */
private fun openProfilesFolderAction(scope: CoroutineScope): () -> Unit = {
    openProfilesFolder(scope)
}

/**
 * Returns a callback; the import starts only when it is invoked.
 */
private fun importProfileAction(scope: CoroutineScope, busy: MutableState<Boolean>, busyInstant: MutableState<Boolean>, profiles: MutableState<List<UiProfile>>): () -> Unit = {
    importProfile(scope, busy, busyInstant, profiles)
}

/**
 * Function reference so importProfileArchive fits where a (Path) -> Unit is expected.
 */
private val importProfileArchiveRef: (Path) -> Unit = ::importProfileArchive

/** Asks for an archive and imports it as a new profile, behind the busy overlay. */
private fun importProfile(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    busyInstant: MutableState<Boolean>,
    profiles: MutableState<List<UiProfile>>,
) {
    // Raised before the chooser opens, so the page stays covered while the player picks a file.
    busy.value = true
    scope.launch {
        // The cast only runs for a non-null choice, because profileDialogBody returns early on
        // null.
        runProfileDialogNonCancellable(::chooseArchiveToImport, busy, { importProfileArchiveRef(it as Path) }, scope, busyInstant, profiles)
    }
}

/** Opens the profiles' folder off the UI thread. */
private fun openProfilesFolder(scope: CoroutineScope) {
    // Calls the no-argument overload of openProfilesFolder on Dispatchers.IO, with no busy overlay
    // and no refresh of the list.
    scope.launch(Dispatchers.IO) { openProfilesFolder() }
}

/**
 * Waits for the busy overlay, asks [prompt] off the UI thread and hands a choice to [action] as a profile action; a
 * null choice (the player cancelled) ends quietly.
 */
private suspend fun profileDialogBody(
    prompt: () -> Any?,
    busy: MutableState<Boolean>,
    action: (Any?) -> Unit,
    scope: CoroutineScope,
    busyInstant: MutableState<Boolean>,
    profiles: MutableState<List<UiProfile>>,
) {
    // Waits first, so the overlay raised by the caller is already drawn when the blocking chooser
    // opens.
    awaitOverlayDrawn()
    val choice = try {
        // Runs on Dispatchers.IO so the blocking chooser does not hold the UI thread while it
        // waits for the player.
        withContext(Dispatchers.IO) { ProfileChoice(prompt) }
    } catch (t: Throwable) {
        // Only busy is reset here, on the UI thread, because the dialog path raised busy alone
        // before the prompt.
        Platform.screen().runOnUiThread {
            busy.value = false
            Notifications.error(actionFailedTitle(), t.messageOrType())
        }
        return
    }
    if (choice == null) {
        // Cancelling the chooser only drops the overlay: there is no action, no refresh and no
        // notification.
        Platform.screen().runOnUiThread { busy.value = false }
        return
    }
    // Runs as an instant action with a refreshed list, so an imported profile appears as soon as
    // the work ends.
    runProfileAction(scope, busy, busyInstant, profiles, refresh = true, instant = true) { action(choice) }
}

/** Asks for a profile archive to import; null when the player cancels. */
private fun chooseArchiveToImport(): Path? {
    // The filter limits the listed files to the .zip extension.
    val chooser = JFileChooser().apply { fileFilter = FileNameExtensionFilter("Profile archive (.zip)", "zip") }
    // A null parent component means Swing centres the dialog on the screen rather than on any
    // window.
    return if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) chooser.selectedFile?.toPath() else null
}

/** Asks where to write the archive of [profile]; null when the player cancels. */
private fun chooseExportTarget(profile: UiProfile): Path? {
    // Prefills the name from the card's display name, so the default profile is proposed as its
    // translated label plus .zip, for example Default.zip.
    val chooser = JFileChooser().apply { selectedFile = java.io.File("${profile.name}.zip") }
    // The chosen path is used as it is, so a name typed without .zip does not get the extension.
    return if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) chooser.selectedFile?.toPath() else null
}

/** Writes the files of the profile [id] (its current values when it is active) into the zip archive [target]. */
internal fun exportProfileArchive(id: String, target: Path) {
    // Saving first flushes the active profile's values in memory to disk, so the archive matches
    // what the player currently has; an inactive profile is packed from disk as it is.
    if (id == ConfigManager.activeProfile()) ConfigManager.active().saveAll()
    val folder = ConfigManager.profileFolder(id)
    // OneConfig's own folder sits inside the default profile's folder (the other profiles sit inside it)
    val skip = ConfigManager.internal().folder.takeUnless { folder.startsWith(it) }
    // For a profile inside the internal folder, skip is null and every file is packed. For the
    // default profile, everything under the internal folder is left out. Entry names join the
    // relative path's segments with '/', so folder/sub/a.json is stored as sub/a.json.
    ZipOutputStream(Files.newOutputStream(target)).use { zip ->
        Files.walk(folder).use { paths ->
            paths.filter { Files.isRegularFile(it) && (skip == null || !it.startsWith(skip)) }.forEach { file ->
                zip.putNextEntry(ZipEntry(folder.relativize(file).joinToString("/")))
                // Streams the file into the current entry; only regular files get entries, so
                // empty folders are not kept.
                Files.copy(file, zip)
                zip.closeEntry()
            }
        }
    }
}

/** Makes a new profile from the zip archive [archive], named after the archive (with a number when that is taken). */
internal fun importProfileArchive(archive: Path) {
    // "My setup.zip" gives "My setup", while a file named just ".zip" trims to empty and gives
    // "Imported".
    val base = archive.fileName.toString().removeSuffix(".zip").trim().ifEmpty { "Imported" }
    val taken = ConfigManager.profiles().toSet()
    // Tries the base name, then "base (2)", "base (3)" and so on. With "A" and "A (2)" already
    // taken, the new profile is "A (3)". taken is finite, so first always finds a free name.
    val name = generateSequence(1) { it + 1 }.map { if (it == 1) base else "$base ($it)" }.first { it !in taken }
    // Created before any entry is unpacked, so a failure below has a profile to remove.
    ConfigManager.createProfile(name)
    val folder = ConfigManager.profileFolder(name)
    try {
        ZipInputStream(Files.newInputStream(archive)).use { zip ->
            generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach { entry ->
                val out = folder.resolve(entry.name).normalize()
                // an entry that points outside the new profile is not a profile's file
                require(out.startsWith(folder)) { "${entry.name} is outside the profile" }
                // Parent folders are created per file, since an archive need not list directory
                // entries before the files inside them.
                Files.createDirectories(out.parent)
                // Reading from the zip stops at the end of the current entry. Without
                // REPLACE_EXISTING, Files.copy throws if the target already exists, and that throw
                // removes the whole profile below.
                Files.copy(zip, out)
            }
        }
    } catch (t: Throwable) {
        // A failed delete is attached to the original error, which is rethrown so that
        // runProfileAction reports it as the action's failure.
        runCatching { ConfigManager.deleteProfile(name) }.onFailure(t::addSuppressed)
        throw t
    }
}

/** The profiles page: the player's config profiles, to open, make, rename, copy, star, export, import and delete. */
@Composable
fun Profiles() {
    val scope = rememberCoroutineScope()
    val theme = PolyTheme.current
    // Starts empty and is filled by the LaunchedEffect below; any refreshing action may replace it
    // with a reloaded list.
    val profiles = remember { mutableStateOf(emptyList<UiProfile>()) }
    // Shows the dim overlay; it is raised by each action or dialog and cleared once its result is
    // applied or the dialog ends.
    val busy = remember { mutableStateOf(false) }
    val busyInstant = remember { mutableStateOf(false) }
    // Mirrors ConfigManager.profileSpecificControls() and changes only after the setter succeeds.
    val profileControls = remember { mutableStateOf(false) }
    val category = remember { mutableStateOf(ProfileCategory.All) }
    // The handlers below keep at most one of these open at a time: the new-profile editor, one
    // card's menu, or one card's editor. Opening any one of them clears the others.
    val creatingProfile = remember { mutableStateOf(false) }
    val menuProfileId = remember { mutableStateOf<String?>(null) }
    val editingProfileId = remember { mutableStateOf<String?>(null) }
    // Which editor is open; it is handed only to the card whose id equals editingProfileId.
    val activeEditor = remember { mutableStateOf<ProfileEditor?>(null) }
    LaunchedEffect(Unit) {
        // The list and the flag are read together on IO and written back in the same step.
        val (loaded, controls) = withContext(Dispatchers.IO) { loadProfilesAndFlag() }
        profiles.value = loaded
        profileControls.value = controls
    }
    // ProfilesOnDispose() supplies the effect's disposal result, which runs once when the page
    // leaves composition.
    DisposableEffect(Unit) { ProfilesOnDispose() }

    // Helper for file dialogs: busy is raised now, then the chooser's path is handed to action as
    // an instant, refreshing profile action.
    fun dialog(prompt: () -> Path?, action: (Path) -> Unit) {
        busy.value = true
        scope.launch { runProfileDialogNonCancellable(prompt, busy, { action(it as Path) }, scope, busyInstant, profiles) }
    }

    // Renames in ConfigManager first; if that throws, ProfileMeta is never edited, so the star and
    // icon stay under the old name.
    val rename = { profile: UiProfile, name: String, onSuccess: () -> Unit, onError: (String) -> Unit ->
        runProfileAction(scope, busy, busyInstant, profiles, refresh = true, onSuccess = onSuccess, onError = onError) {
            ConfigManager.renameProfile(profile.id, name)
            ProfileMeta.renamed(profile.id, name)
        }
    }
    // Only ConfigManager is called, so the copy does not take over the original's star or icon.
    val clone = { profile: UiProfile, name: String, onSuccess: () -> Unit, onError: (String) -> Unit ->
        runProfileAction(scope, busy, busyInstant, profiles, refresh = true, onSuccess = onSuccess, onError = onError) { ConfigManager.cloneProfile(profile.id, name) }
    }
    // Refreshes the list so the card picks up the new icon from ProfileMeta.
    val changeIcon = { profile: UiProfile, icon: String, onSuccess: () -> Unit, onError: (String) -> Unit ->
        runProfileAction(scope, busy, busyInstant, profiles, refresh = true, onSuccess = onSuccess, onError = onError) {
            ProfileMeta.edit { _, icons -> icons[profile.id] = icon }
        }
    }
    // Rebuilt on each recomposition. The lambdas capture the remembered state holders rather than
    // their values, so they always act on current state.
    val actions = ProfileCardActions(
        onOpen = { runProfileAction(scope, busy, busyInstant, profiles, refresh = true, instant = true) { ConfigManager.openProfile(it.id) } },
        onFavorite = { profile ->
            runProfileAction(scope, busy, busyInstant, profiles, refresh = true) {
                // Toggles the star: remove returns false when the id was not starred, and only
                // then is the id added.
                ProfileMeta.edit { favorites, _ -> if (!favorites.remove(profile.id)) favorites.add(profile.id) }
            }
        },
        onExport = { profile -> dialog({ chooseExportTarget(profile) }) { exportProfileArchive(profile.id, it) } },
        onDelete = { profile ->
            runProfileAction(scope, busy, busyInstant, profiles, refresh = true) {
                // ConfigManager deletes first, so a failed delete keeps the star and icon in
                // place.
                ConfigManager.deleteProfile(profile.id)
                ProfileMeta.deleted(profile.id)
            }
        },
        onRename = rename,
        onClone = clone,
        onIconChange = changeIcon,
    )

    // The overlay is the Box's last child, so it is drawn over the column.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TabRow(
                    tabs = ProfileCategory.entries.map { TabItem(it, UiText.literal(it.label), it.icon) },
                    selected = category.value,
                    onSelect = { category.value = it },
                    modifier = Modifier.width(260.dp),
                )
                Spacer(Modifier.weight(1f))
                // Opening the new-profile editor closes any open menu and card editor.
                TextButton(translated("oneconfig.profiles.new", "New profile"), onClick = {
                    creatingProfile.value = true
                    menuProfileId.value = null
                    editingProfileId.value = null
                    activeEditor.value = null
                }, style = ControlStyle.Primary)
                // A fresh callback is built on each recomposition; the import starts only when the
                // button is clicked.
                TextButton(translated("oneconfig.profiles.import", "Import"), onClick = importProfileAction(scope, busy, busyInstant, profiles))
                IconButton("folder", translated("oneconfig.profiles.open_folder", "Open profiles folder"), onClick = openProfilesFolderAction(scope))
                // The switch moves only after setProfileSpecificControls succeeds, and refresh
                // false leaves the shown list as it is.
                Switch(profileControls.value, { on ->
                    runProfileAction(scope, busy, busyInstant, profiles, refresh = false, onSuccess = { profileControls.value = on }) {
                        ConfigManager.setProfileSpecificControls(on)
                    }
                }, label = translated("oneconfig.profiles.controls", "Controls per profile"), stateLabel = false)
                Text(translated("oneconfig.profiles.controls", "Controls per profile"), color = theme.textColorSecondary, style = PolyTheme.typography.caption)
            }
            if (creatingProfile.value) {
                NameEditor(
                    title = translated("oneconfig.profiles.new.title", "Name of the new profile"),
                    initial = "",
                    confirm = translated("oneconfig.profiles.create", "Create"),
                    onCancel = { creatingProfile.value = false },
                ) { name, onError ->
                    runProfileAction(scope, busy, busyInstant, profiles, refresh = true, onSuccess = { creatingProfile.value = false }, onError = onError) {
                        // If createProfile throws, its message goes to the editor's error line and
                        // the editor stays open; on success the editor closes.
                        ConfigManager.createProfile(name)
                    }
                }
            }
            // The All tab shows every profile; the Favorited tab keeps only the starred ones.
            val shown = profiles.value.filter { category.value == ProfileCategory.All || it.favorite }
            // Only the Favorited tab gets a notice; an empty All list shows an empty grid.
            if (shown.isEmpty() && category.value == ProfileCategory.Favorited) {
                EmptyState(
                    translated("oneconfig.profiles.empty.favorites", "No favorite profiles"),
                    Modifier.fillMaxWidth().padding(top = 32.dp),
                    icon = "info",
                    text = translated("oneconfig.profiles.empty.favorites.text", "Star a profile to keep it here."),
                )
            }
            // Fits as many columns at least 260dp wide as the available width allows.
            LazyVerticalGrid(GridCells.Adaptive(260.dp), Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keyed by id, which is the profile's name, so a renamed profile's card gets a new
                // key.
                items(shown, key = { it.id }) { profile ->
                    ProfileCard(
                        profile = profile,
                        actions = actions,
                        menuOpen = menuProfileId.value == profile.id,
                        onMenuOpen = { open ->
                            when {
                                // opening a menu ends creation and closes any editor
                                open -> {
                                    creatingProfile.value = false
                                    menuProfileId.value = profile.id
                                    editingProfileId.value = null
                                    activeEditor.value = null
                                }
                                // A close clears the menu only if this card owns it, so a late
                                // close from another card does not shut the open one.
                                menuProfileId.value == profile.id -> menuProfileId.value = null
                            }
                        },
                        editor = activeEditor.value.takeIf { editingProfileId.value == profile.id },
                        onEditorChange = { editor ->
                            when {
                                // A close from a card that does not own the open editor is
                                // ignored.
                                editor == null -> if (editingProfileId.value == profile.id) {
                                    editingProfileId.value = null
                                    activeEditor.value = null
                                }
                                else -> {
                                    // Opening an editor ends creation and closes every menu,
                                    // including this card's own.
                                    creatingProfile.value = false
                                    editingProfileId.value = profile.id
                                    activeEditor.value = editor
                                    menuProfileId.value = null
                                }
                            }
                        },
                    )
                }
            }
        }
        // While busy is set, a dim layer with a status line covers the whole page.
        if (busy.value) {
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.35f)), contentAlignment = Alignment.Center) {
                Text(translated("oneconfig.profiles.working", "Working..."), color = theme.textColor, style = PolyTheme.typography.heading)
            }
        }
    }
}

/**
 * The first four callbacks act at once. The last three take the value entered, plus an onSuccess
 * that closes the editor and an onError that shows the refusal.
 */
private class ProfileCardActions(
    val onOpen: (UiProfile) -> Unit,
    val onFavorite: (UiProfile) -> Unit,
    val onExport: (UiProfile) -> Unit,
    val onDelete: (UiProfile) -> Unit,
    val onRename: (UiProfile, String, () -> Unit, (String) -> Unit) -> Unit,
    val onClone: (UiProfile, String, () -> Unit, (String) -> Unit) -> Unit,
    val onIconChange: (UiProfile, String, () -> Unit, (String) -> Unit) -> Unit,
)

/**
 * The menu depends on the profile: the active one has no Open entry, and the default one, with an
 * empty id, has no Rename or Delete.
 */
@Composable
private fun ProfileCard(
    profile: UiProfile,
    actions: ProfileCardActions,
    menuOpen: Boolean,
    onMenuOpen: (Boolean) -> Unit,
    editor: ProfileEditor?,
    onEditorChange: (ProfileEditor?) -> Unit,
) {
    val theme = PolyTheme.current
    val entries = buildList<MenuEntry> {
        if (!profile.active) add(MenuAction(translated("oneconfig.profiles.open", "Open"), { actions.onOpen(profile) }, icon = "right-arrow"))
        add(MenuAction(
            if (profile.favorite) translated("oneconfig.profiles.unfavorite", "Remove from favorites") else translated("oneconfig.profiles.favorite", "Add to favorites"),
            { actions.onFavorite(profile) },
        ))
        if (profile.id.isNotEmpty()) add(MenuAction(translated("oneconfig.profiles.rename", "Rename"), { onEditorChange(ProfileEditor.Rename) }))
        add(MenuAction(translated("oneconfig.profiles.clone", "Clone"), { onEditorChange(ProfileEditor.Clone) }, icon = "copy"))
        add(MenuAction(translated("oneconfig.profiles.icon", "Change icon"), { onEditorChange(ProfileEditor.Icon) }))
        add(MenuAction(translated("oneconfig.profiles.keybind", "Keybind"), { onEditorChange(ProfileEditor.Keybind) }, icon = "keyboard"))
        add(MenuAction(translated("oneconfig.profiles.export", "Export"), { actions.onExport(profile) }))
        if (profile.id.isNotEmpty()) add(MenuAction(translated("oneconfig.profiles.delete", "Delete"), { actions.onDelete(profile) }, icon = "trash", danger = true))
    }
    /**
     * Clicking the active card does nothing; clicking any other card opens that profile.
     */
    Card(Modifier.fillMaxWidth(), onClick = { if (!profile.active) actions.onOpen(profile) }, selected = profile.active) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A profile with no icon set shows "group".
                Icon(profile.icon ?: "group", null, Modifier.size(24.dp), tint = theme.textColor)
                Column(Modifier.weight(1f)) {
                    Text(profile.name, color = theme.textColor, style = PolyTheme.typography.headingMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(
                        if (profile.active) translated("oneconfig.profiles.active", "Active") else translated("oneconfig.profiles.inactive", "Click to open"),
                        color = theme.textColorSecondary,
                        style = PolyTheme.typography.caption,
                    )
                }
                if (profile.favorite) Text("★", color = theme.favoriteColor)
                MoreButton(entries, expanded = menuOpen, onExpandedChange = onMenuOpen)
            }
            // Draws only the editor that Profiles handed to this card; null draws nothing.
            when (editor) {
                // Prefills the id; for any renamable profile it equals the name, since the default
                // profile has no Rename entry.
                ProfileEditor.Rename -> NameEditor(translated("oneconfig.profiles.rename.title", "New name"), profile.id, translated("oneconfig.profiles.rename", "Rename"), { onEditorChange(null) }) { name, onError ->
                    actions.onRename(profile, name, { onEditorChange(null) }, onError)
                }
                // Prefills the display name plus " copy", so the default profile's copy is
                // proposed as "Default copy".
                ProfileEditor.Clone -> NameEditor(translated("oneconfig.profiles.clone.title", "Name of the copy"), "${profile.name} copy", translated("oneconfig.profiles.clone", "Clone"), { onEditorChange(null) }) { name, onError ->
                    actions.onClone(profile, name, { onEditorChange(null) }, onError)
                }
                ProfileEditor.Icon -> Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Icon failures go to a notification because there is no name field to show
                    // them in; the current icon's button is marked as selected.
                    ProfileIcons.forEach { icon ->
                        IconButton(icon, icon, onClick = { actions.onIconChange(profile, icon, { onEditorChange(null) }, { Notifications.error(actionFailedTitle(), it) }) }, selected = icon == profile.icon, size = ControlSize.Compact)
                    }
                }
                ProfileEditor.Keybind -> ProfileKeybindEditor(profile.id) { onEditorChange(null) }
                else -> Unit
            }
        }
    }
}

/**
 * The keybind that switches to [profileId] (while no screen is open), with a button that closes the editor. The
 * registered keybind takes the recorded inputs in place; setting it again makes its property save the keybinds.
 */
@Composable
private fun ProfileKeybindEditor(profileId: String, onDone: () -> Unit) {
    val prop = remember(profileId) { ProfileKeybinds.property(profileId) }
    // neverEqualPolicy is needed because the same keybind object is written back after being
    // changed in place. An equality policy would treat that write as no change and skip
    // recomposition.
    val bind = remember(prop) { mutableStateOf(prop.get(), neverEqualPolicy()) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(translated("oneconfig.profiles.keybind.title", "Switch to this profile"), color = PolyTheme.current.textColor, modifier = Modifier.weight(1f))
        // If prop.get() is null, the recording is dropped. A null recording clears the key codes
        // and mouse buttons and sets mods to 0.
        KeybindField(bind.value, { recorded ->
            prop.get()?.let { live ->
                live.keyCodes = recorded?.keyCodes
                live.mouseBtns = recorded?.mouseBtns
                live.mods = recorded?.mods ?: 0
                prop.setReferential(live)
                bind.value = live
            }
        })
        TextButton(translated("oneconfig.profiles.done", "Done"), onClick = onDone)
    }
}

/** A name field with a confirm and a cancel button; [onConfirm] gets the name and where to report a refusal. */
@Composable
private fun NameEditor(
    title: String,
    initial: String,
    confirm: String,
    onCancel: () -> Unit,
    onConfirm: (String, (String) -> Unit) -> Unit,
) {
    val theme = PolyTheme.current
    // Without keys, remember keeps what the player types across recompositions; initial is read
    // only when the editor first appears.
    val name = remember { mutableStateOf(initial) }
    val error = remember { mutableStateOf<String?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Any edit clears the error, so the field loses its invalid mark as soon as the player
            // types.
            TextField(name.value, { name.value = it; error.value = null }, Modifier.weight(1f), placeholder = title, invalid = error.value != null)
            // onConfirm gets a setter for error. A refusal shows under the field, and the editor
            // stays open until the caller's success path closes it.
            TextButton(confirm, onClick = { onConfirm(name.value) { error.value = it } }, style = ControlStyle.Primary)
            TextButton(translated("oneconfig.profiles.cancel", "Cancel"), onClick = onCancel)
        }
        error.value?.let { Text(it, color = theme.error, style = PolyTheme.typography.caption) }
    }
}
