// Stand-in for the Hotwire mod's API (another mod that switches mods while the game runs; not served, see README
// "Stand-ins"). It does the real work on the game folder's mods/: lists the jars there (a ".jar.disabled" is a mod
// turned off) beside the mods on the class path, plans a change (downloading what it needs from the store, i.e. the
// Modrinth web API at the system property modrinth.api), carries it out now or at the next start, and checks the
// store for newer versions. It loads no classes: switching a mod here only changes its file.
package dev.moon.hotwire.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class HotwireApi {
    private static HotwireApi instance;

    private final Path mods;
    private final Path home;
    private final String store = System.getProperty("modrinth.api", "https://api.modrinth.com").replaceAll("/+$", "");
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private final List<ModLifecycleListener> lifecycle = new CopyOnWriteArrayList<>();
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService work = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Hotwire");
        thread.setDaemon(true);
        return thread;
    });
    private int busy;
    private CompletableFuture<Void> idle = CompletableFuture.completedFuture(null);

    private HotwireApi(Path gameDir) {
        mods = gameDir.resolve("mods");
        home = gameDir.resolve("hotwire");
        try {
            Files.createDirectories(mods);
            Files.createDirectories(home.resolve("staging"));
            applyPending();
        } catch (IOException e) {
            throw new IllegalStateException("Hotwire cannot use " + mods, e);
        }
    }

    public static synchronized HotwireApi getInstance() {
        if (instance == null) instance = new HotwireApi(FabricLoader.getInstance().getGameDir());
        return instance;
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void addLifecycleListener(ModLifecycleListener listener) {
        lifecycle.add(listener);
    }

    private void changed() {
        listeners.forEach(Runnable::run);
    }

    // ---- mods ----

    /** A jar in mods/ (or a disabled one) and what its fabric.mod.json says. */
    private record Jar(Path file, JsonObject json) {
        String id() { return json.get("id").getAsString(); }

        String name() { return json.has("name") ? json.get("name").getAsString() : id(); }

        String version() { return json.has("version") ? json.get("version").getAsString() : ""; }

        boolean on() { return file.getFileName().toString().endsWith(".jar"); }
    }

    private List<Jar> jars() {
        List<Jar> out = new ArrayList<>();
        try (Stream<Path> files = Files.list(mods)) {
            for (Path file : files.sorted().toList()) {
                String name = file.getFileName().toString();
                if (!name.endsWith(".jar") && !name.endsWith(".jar.disabled")) continue;
                JsonObject json = readModJson(file);
                if (json != null) out.add(new Jar(file, json));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list " + mods, e);
        }
        return out;
    }

    private static JsonObject readModJson(Path jar) {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            var entry = zip.getEntry("fabric.mod.json");
            if (entry == null) return null;
            try (Reader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                return json.has("id") ? json : null;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private Optional<Jar> jar(String id) {
        return jars().stream().filter(it -> it.id().equals(id)).findFirst();
    }

    /** The mods on the class path (not switchable), then the jars in mods/. */
    public List<ModState> getMods() {
        Map<String, ModState> out = new LinkedHashMap<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            var meta = mod.getMetadata();
            out.put(meta.getId(), new ModState(meta.getId(), meta.getName(), meta.getVersion().getFriendlyString(), true, false, false, null));
        }
        for (Jar jar : jars()) {
            out.putIfAbsent(jar.id(), new ModState(jar.id(), jar.name(), jar.version(), jar.on(), true, false, null));
        }
        return new ArrayList<>(out.values());
    }

    public Optional<byte[]> findIcon(String modId) {
        return jar(modId).flatMap(jar -> {
            if (!jar.json().has("icon")) return Optional.empty();
            try (ZipFile zip = new ZipFile(jar.file().toFile())) {
                var entry = zip.getEntry(jar.json().get("icon").getAsString());
                if (entry == null) return Optional.empty();
                try (InputStream in = zip.getInputStream(entry)) {
                    return Optional.of(in.readAllBytes());
                }
            } catch (IOException e) {
                return Optional.empty();
            }
        });
    }

    /** No live copies run under other class names here, so a class is saved under its own name. */
    public String findOwnName(Class<?> type) {
        return type.getName();
    }

    public Optional<Class<?>> findRunningClass(String name) {
        try {
            return Optional.of(Class.forName(name, false, Thread.currentThread().getContextClassLoader()));
        } catch (ClassNotFoundException e) {
            return Optional.empty();
        }
    }

    public synchronized ApiStatus getStatus() {
        if (busy == 0) return new ApiStatus(ApiStatus.State.READY, 1, "");
        long done = 0, total = 0;
        for (Download d : downloads.values()) {
            if (d.over()) continue;
            done += d.done;
            total += d.total;
        }
        return new ApiStatus(ApiStatus.State.BUSY, total > 0 ? (double) done / total : 0, "Working");
    }

    public synchronized CompletableFuture<?> awaitIdle() {
        return idle;
    }

    private synchronized void begin() {
        if (busy++ == 0) idle = new CompletableFuture<>();
    }

    private void end() {
        CompletableFuture<Void> done = null;
        synchronized (this) {
            if (--busy == 0) done = idle;
        }
        if (done != null) done.complete(null);
    }

    private <T> CompletableFuture<T> async(java.util.concurrent.Callable<T> task) {
        begin();
        CompletableFuture<T> out = new CompletableFuture<>();
        work.execute(() -> {
            try {
                out.complete(task.call());
            } catch (Throwable t) {
                out.completeExceptionally(t);
            } finally {
                end();
            }
        });
        return out;
    }

    // ---- planning and carrying out ----

    public CompletableFuture<ChangePlan> planChange(ChangeRequest request) {
        return async(() -> {
            List<ChangePlan.Step> steps = new ArrayList<>();
            List<String> lines = new ArrayList<>();
            Reason reason = Reason.NONE;
            for (String id : request.off) {
                Optional<Jar> jar = jar(id);
                if (jar.isEmpty() || !jar.get().on()) {
                    lines.add(id + " is not a mod that is on in mods/.");
                    reason = Reason.FAULTS;
                    continue;
                }
                steps.add(new ChangePlan.Step(ChangePlan.Op.OFF, id, jar.get().name(), jar.get().file()));
                lines.add("Turn off " + jar.get().name() + ".");
            }
            for (String id : request.on) {
                Optional<Jar> jar = jar(id);
                if (jar.isEmpty() || jar.get().on()) {
                    lines.add(id + " is not a mod that is off in mods/.");
                    reason = Reason.FAULTS;
                    continue;
                }
                steps.add(new ChangePlan.Step(ChangePlan.Op.ON, id, jar.get().name(), jar.get().file()));
                lines.add("Turn on " + jar.get().name() + ".");
            }
            for (String id : request.update) {
                Jar old = jar(id).orElseThrow(() -> new IllegalArgumentException("No mod " + id + " in mods/."));
                JsonObject version = newestVersion(id);
                String number = version.get("version_number").getAsString();
                Path staged = fetch(version, request.tag, old.name() + " " + number);
                steps.add(new ChangePlan.Step(ChangePlan.Op.UPDATE, id, old.name(), staged));
                lines.add("Update " + old.name() + " from " + old.version() + " to " + number + ".");
            }
            for (String project : request.add) {
                JsonObject info = getJson("/v2/project/" + encode(project)).getAsJsonObject();
                JsonObject version = newestVersion(project);
                String title = info.get("title").getAsString();
                String number = version.get("version_number").getAsString();
                Path staged = fetch(version, request.tag, title + " " + number);
                steps.add(new ChangePlan.Step(ChangePlan.Op.ADD, info.get("slug").getAsString(), title, staged));
                lines.add("Add " + title + " " + number + ".");
            }
            for (Path file : request.jars) {
                JsonObject json = readModJson(file);
                if (json == null) {
                    lines.add(file.getFileName() + " is not a mod.");
                    reason = Reason.FAULTS;
                    continue;
                }
                Jar jar = new Jar(file, json);
                Path staged = Files.copy(file, Files.createTempFile(home.resolve("staging"), jar.id() + "-", ".jar"), StandardCopyOption.REPLACE_EXISTING);
                Optional<Jar> old = jar(jar.id());
                steps.add(new ChangePlan.Step(old.isPresent() ? ChangePlan.Op.UPDATE : ChangePlan.Op.ADD, jar.id(), jar.name(), staged));
                lines.add(old.map(o -> "Change " + o.name() + " " + o.version() + " to " + jar.version() + ".")
                        .orElse("Add " + jar.name() + " " + jar.version() + "."));
            }
            if (steps.isEmpty() && lines.isEmpty()) lines.add("Nothing to change.");
            return new ChangePlan(this, steps, lines, reason);
        });
    }

    CompletableFuture<SwitchResult> apply(ChangePlan plan, boolean now) {
        return async(() -> {
            List<String> ids = plan.steps.stream().map(ChangePlan.Step::id).toList();
            if (!now) {
                StringBuilder pending = new StringBuilder();
                for (ChangePlan.Step step : plan.steps) {
                    pending.append(step.op()).append('\t').append(step.id()).append('\t').append(step.jar()).append('\n');
                }
                Files.writeString(home.resolve("pending.txt"), pending, StandardCharsets.UTF_8,
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
                changed();
                return new SwitchResult(SwitchResult.Kind.DONE, Reason.NEEDS_RESTART, "", List.of(), ids);
            }
            List<String> off = ids(plan, ChangePlan.Op.OFF);
            List<String> on = ids(plan, ChangePlan.Op.ON);
            List<String> started = new ArrayList<>(on);
            started.addAll(ids(plan, ChangePlan.Op.ADD));
            List<String> updated = ids(plan, ChangePlan.Op.UPDATE);
            if (!off.isEmpty()) lifecycle.forEach(l -> l.prepareOff(off));
            if (!started.isEmpty()) lifecycle.forEach(l -> l.prepareStart(started));
            for (ChangePlan.Step step : plan.steps) carryOut(step.op(), step.id(), step.jar());
            if (!off.isEmpty()) lifecycle.forEach(l -> l.finishOff(off));
            if (!started.isEmpty()) lifecycle.forEach(l -> l.finishStart(started, true));
            if (!on.isEmpty()) lifecycle.forEach(l -> l.finishOn(on));
            if (!updated.isEmpty()) lifecycle.forEach(l -> l.finishUpdate(updated));
            changed();
            return new SwitchResult(SwitchResult.Kind.DONE, Reason.NONE, "", ids, List.of());
        });
    }

    private static List<String> ids(ChangePlan plan, ChangePlan.Op op) {
        return plan.steps.stream().filter(s -> s.op() == op).map(ChangePlan.Step::id).toList();
    }

    /** One step on the files of mods/. */
    private void carryOut(ChangePlan.Op op, String id, Path jar) throws IOException {
        switch (op) {
            case OFF -> Files.move(jar, jar.resolveSibling(jar.getFileName() + ".disabled"));
            case ON -> Files.move(jar, jar.resolveSibling(jar.getFileName().toString().replaceAll("\\.disabled$", "")));
            case UPDATE, ADD -> {
                Optional<Jar> old = jar(id);
                if (old.isPresent()) Files.delete(old.get().file());
                String version = Optional.ofNullable(readModJson(jar)).map(j -> new Jar(jar, j).version()).orElse("");
                Files.move(jar, mods.resolve(id + (version.isEmpty() ? "" : "-" + version) + ".jar"), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The ids of the mods that changes left for the next start are about. */
    private List<String> pendingIds() throws IOException {
        Path pending = home.resolve("pending.txt");
        if (!Files.exists(pending)) return List.of();
        return Files.readAllLines(pending, StandardCharsets.UTF_8).stream().map(line -> line.split("\t"))
                .filter(parts -> parts.length >= 3).map(parts -> parts[1]).toList();
    }

    /** Carries out what was left for the next start. */
    private void applyPending() throws IOException {
        Path pending = home.resolve("pending.txt");
        if (!Files.exists(pending)) return;
        for (String line : Files.readAllLines(pending, StandardCharsets.UTF_8)) {
            String[] parts = line.split("\t");
            if (parts.length < 3) continue;
            Path jar = Path.of(parts[2]);
            if (!Files.exists(jar)) continue;
            carryOut(ChangePlan.Op.valueOf(parts[0]), parts[1], jar);
        }
        Files.delete(pending);
    }

    void drop(ChangePlan plan) {
        for (ChangePlan.Step step : plan.steps) {
            if (step.jar().startsWith(home.resolve("staging"))) {
                try {
                    Files.deleteIfExists(step.jar());
                } catch (IOException ignored) {
                    // left for the next start's staging folder
                }
            }
        }
        changed();
    }

    // ---- prompts and screens ----

    /** This stand-in has nothing to tell the player first. */
    public OpeningPrompt findOpeningPrompt() {
        return null;
    }

    public OpeningPrompt findDownloadsWarning() {
        return null;
    }

    /** Hotwire's own screen isn't part of this stand-in. */
    public void openScreen() {
        System.out.println("[Hotwire] its own screen is not part of the stand-in");
    }

    public void openDownloads() {
        try {
            java.awt.Desktop.getDesktop().open(downloadsFolder().toFile());
        } catch (Exception e) {
            System.out.println("[Hotwire] downloads are in " + downloadsFolder());
        }
    }

    private Path downloadsFolder() {
        return home.getParent().resolve("downloads");
    }

    public CompletableFuture<Path> writeReport(String reason) {
        return async(() -> {
            Path reports = Files.createDirectories(home.resolve("reports"));
            Path file = reports.resolve("report-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".txt");
            StringBuilder text = new StringBuilder(reason).append("\n\n");
            for (ModState mod : getMods()) text.append(mod).append('\n');
            return Files.writeString(file, text);
        });
    }

    // ---- the store ----

    public boolean isUpdateCheckOn() {
        return true;
    }

    public List<StoreCategory> getStoreCategories(StoreKind kind) {
        try {
            JsonObject all = getJson("/v2/search?limit=100&facets=" + encode("[[\"project_type:" + kind.key() + "\"]]")).getAsJsonObject();
            LinkedHashSet<String> names = new LinkedHashSet<>();
            for (JsonElement hit : all.getAsJsonArray("hits")) {
                for (JsonElement category : hit.getAsJsonObject().getAsJsonArray("categories")) names.add(category.getAsString());
            }
            return names.stream().sorted().map(name -> new StoreCategory(name, List.of(name))).toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    public CompletableFuture<StoreResults> searchStore(StoreQuery query) {
        return CompletableFuture.supplyAsync(() -> {
            StringBuilder facets = new StringBuilder("[[\"project_type:mod\"]");
            if (!query.category().isBlank()) facets.append(",[\"categories:").append(query.category()).append("\"]");
            facets.append(']');
            try {
                JsonObject page = getJson("/v2/search?limit=20&offset=" + query.offset() + "&query=" + encode(query.words())
                        + "&facets=" + encode(facets.toString())).getAsJsonObject();
                List<String> installed = getMods().stream().map(ModState::id).toList();
                List<String> pending = pendingIds();
                List<StoreMod> out = new ArrayList<>();
                for (JsonElement each : page.getAsJsonArray("hits")) {
                    JsonObject hit = each.getAsJsonObject();
                    String slug = hit.get("slug").getAsString();
                    String project = hit.get("project_id").getAsString();
                    boolean queued;
                    synchronized (this) {
                        queued = pending.contains(slug) || downloads.values().stream().anyMatch(d -> !d.over() && d.project.equals(project));
                    }
                    out.add(new StoreMod(hit.get("project_id").getAsString(), hit.get("title").getAsString(),
                            hit.get("author").getAsString(), hit.get("description").getAsString(), hit.get("downloads").getAsLong(),
                            hit.has("icon_url") && !hit.get("icon_url").isJsonNull() ? hit.get("icon_url").getAsString() : "",
                            installed.contains(slug), queued));
                }
                return new StoreResults(out, page.get("total_hits").getAsInt());
            } catch (IOException e) {
                throw new IllegalStateException("Couldn't reach the store: " + e.getMessage(), e);
            }
        }, work);
    }

    public CompletableFuture<UpdateCheck> checkUpdates() {
        return async(() -> {
            List<ModUpdate> found = new ArrayList<>();
            try {
                for (Jar jar : jars()) {
                    JsonObject newest;
                    try {
                        newest = newestVersion(jar.id());
                    } catch (NotFound e) {
                        continue;
                    }
                    String number = newest.get("version_number").getAsString();
                    if (!number.equals(jar.version())) {
                        found.add(new ModUpdate(jar.id(), newest.get("project_id").getAsString(), jar.name(), jar.version(), number));
                    }
                }
            } catch (IOException e) {
                return new UpdateCheck(List.of(), "Couldn't reach the store: " + e.getMessage());
            }
            return new UpdateCheck(found, "");
        });
    }

    /** Hotwire runs from the class path here, so there is no jar of it to replace. */
    public CompletableFuture<SwitchResult> updateHotwire() {
        return CompletableFuture.completedFuture(new SwitchResult(SwitchResult.Kind.REFUSED, Reason.NONE,
                "Hotwire runs from the class path here, so it can't update itself.", List.of(), List.of()));
    }

    public CompletableFuture<SwitchResult> saveToDownloads(StoreQuery query, String idOrSlug) {
        return async(() -> {
            JsonObject version = newestVersion(idOrSlug);
            Path staged = fetch(version, "downloads", idOrSlug + " " + version.get("version_number").getAsString());
            JsonObject file = version.getAsJsonArray("files").get(0).getAsJsonObject();
            Path target = Files.createDirectories(downloadsFolder()).resolve(file.get("filename").getAsString());
            Files.move(staged, target, StandardCopyOption.REPLACE_EXISTING);
            return new SwitchResult(SwitchResult.Kind.DONE, Reason.NONE, "Saved " + target.getFileName() + " to " + downloadsFolder() + ".", List.of(), List.of());
        });
    }

    private static final class NotFound extends IOException {
        NotFound(String what) {
            super(what + " is not in the store");
        }
    }

    private JsonObject newestVersion(String project) throws IOException {
        JsonArray versions = getJson("/v2/project/" + encode(project) + "/version").getAsJsonArray();
        if (versions.isEmpty()) throw new NotFound(project + " has no version and");
        return versions.get(0).getAsJsonObject();
    }

    private JsonElement getJson(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create(store + path).toURL().openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        int code = connection.getResponseCode();
        if (code == 404) throw new NotFound(path);
        if (code != 200) throw new IOException("The store answered " + code + " for " + path);
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    // ---- downloads ----

    private final class Download {
        final int id = ids.incrementAndGet();
        final String tag;
        final String name;
        final String project;
        volatile long done;
        volatile long total;
        volatile StoreDownload.State state = StoreDownload.State.GETTING;

        Download(String tag, String name, String project) {
            this.tag = tag;
            this.name = name;
            this.project = project;
        }

        boolean over() {
            return state != StoreDownload.State.GETTING && state != StoreDownload.State.PAUSED;
        }
    }

    /** Downloads the primary file of [version] into the staging folder, filed under [tag] while it runs. */
    private Path fetch(JsonObject version, String tag, String name) throws IOException {
        JsonObject file = version.getAsJsonArray("files").get(0).getAsJsonObject();
        Download download = new Download(tag, name, version.get("project_id").getAsString());
        synchronized (this) {
            downloads.put(download.id, download);
        }
        Path target = Files.createTempFile(home.resolve("staging"), "download-", ".jar");
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create(file.get("url").getAsString()).toURL().openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            if (connection.getResponseCode() != 200) throw new IOException("The store answered " + connection.getResponseCode());
            download.total = Math.max(connection.getContentLengthLong(), file.get("size").getAsLong());
            try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(target)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    while (download.state == StoreDownload.State.PAUSED) Thread.sleep(50);
                    if (download.state == StoreDownload.State.STOPPED) throw new CancellationException("Stopped " + name);
                    out.write(buffer, 0, read);
                    download.done += read;
                }
            }
            download.state = StoreDownload.State.DONE;
            return target;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            download.state = StoreDownload.State.STOPPED;
            Files.deleteIfExists(target);
            throw new CancellationException("Stopped " + name);
        } catch (IOException | RuntimeException e) {
            if (download.state != StoreDownload.State.STOPPED) download.state = StoreDownload.State.FAILED;
            Files.deleteIfExists(target);
            throw e;
        }
    }

    public synchronized List<StoreDownload> getStoreDownloads() {
        return downloads.values().stream().map(d -> new StoreDownload(d.id, d.tag, d.name, d.done, d.total, d.state)).toList();
    }

    public void pauseDownload(int id) {
        setState(id, StoreDownload.State.GETTING, StoreDownload.State.PAUSED);
    }

    public void resumeDownload(int id) {
        setState(id, StoreDownload.State.PAUSED, StoreDownload.State.GETTING);
    }

    public void stopDownload(int id) {
        Download d;
        synchronized (this) {
            d = downloads.get(id);
        }
        if (d != null && !d.over()) d.state = StoreDownload.State.STOPPED;
    }

    private void setState(int id, StoreDownload.State from, StoreDownload.State to) {
        Download d;
        synchronized (this) {
            d = downloads.get(id);
        }
        if (d != null && d.state == from) d.state = to;
    }
}
