package org.melmevik.oneconfig.internal.compat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import kotlin.Unit;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.melmevik.oneconfig.api.config.v1.Config;
import org.melmevik.oneconfig.api.config.v1.ConfigEntrypoint;
import org.melmevik.oneconfig.api.config.v1.ConfigManager;
import org.melmevik.oneconfig.api.config.v1.Tree;
import org.melmevik.oneconfig.api.platform.v1.ModInfo;
import org.melmevik.oneconfig.api.platform.v1.internal.CompatibilityPlatformImpl;

/**
 * Runs the `oneconfig:config` entrypoints of mods and decides, per mod, whether to use the configs they register or
 * to fall back to extracting the mod's original config. Extractions of a mod that provides an entrypoint are skipped,
 * and rerun if the entrypoint fails or registers nothing.
 */
public final class ConfigEntrypoints {
    private static final Logger LOGGER = LogManager.getLogger("OneConfig/ConfigEntrypoints");

    /**
     * A discovered entrypoint; the factory loads the entrypoint instance.
     */
    private record Provider(String modId, String name, Supplier<ConfigEntrypoint> factory) {
    }

    /**
     * An extraction skipped because its mod has an entrypoint. {@code modId} is the id the extractor was assigned,
     * which for a nested jar can be a mod id other than the entrypoint's, and is needed to rerun the extraction.
     */
    private record Skipped(String modId, Runnable extraction) {
    }

    private static final Object DISCOVERY_LOCK = new Object();

    /** The entrypoints of every mod that provides one, cached after the first scan. */
    private static volatile List<Provider> providers;
    /** The ids of the mods that provide an entrypoint, cached after the first scan. */
    private static volatile Set<String> providerIds;
    /** Jar-in-jar mod ids mapped to the id of the provider that contains them. */
    private static volatile Map<String, String> nestedIds;
    private static boolean discoveryFailureLogged;

    /** Mod ids whose entrypoint failed or registered nothing, so their original configs must be extracted. */
    private static final Set<String> failed = ConcurrentHashMap.newKeySet();
    /** Mod ids whose entrypoint registered configs OneConfig kept. */
    private static final Set<String> succeeded = new HashSet<>();
    /** Extractions skipped for each provider id, rerun if its entrypoint fails or registers nothing. Insertion-ordered
     *  per provider and keyed by the extractor's registration, so the same extraction is kept once. */
    private static final Map<String, Map<Object, Skipped>> skippedExtractions = new HashMap<>();
    private static final AtomicBoolean registered = new AtomicBoolean();
    private static final AtomicBoolean listening = new AtomicBoolean();
    /** Tree ids mapped to the entrypoint-providing mod that owns them. */
    private static final Map<String, String> treeOwners = new ConcurrentHashMap<>();
    /** Ids of configs claimed for a provider before its entrypoint ran; they don't count for a broken entrypoint. */
    private static final Set<String> earlierConfigs = ConcurrentHashMap.newKeySet();
    /** Per entrypoint-providing mod, the opener registered through {@code context.originalScreen()}. */
    private static final Map<String, Runnable> customOpeners = new ConcurrentHashMap<>();
    /** Per mod, the original screen opener looked up from the compat, cleared with the providers. */
    private static final Map<String, Runnable> defaultOpeners = new ConcurrentHashMap<>();
    /** The mods with entrypoint registrations not yet decided, mapped to whether any of their entrypoints broke. */
    private static final Map<String, Boolean> undecided = new LinkedHashMap<>();
    /** The mod id the current thread's entrypoints register as, consulted when a tree or a config registers. */
    private static final ThreadLocal<String> registeringModId = new ThreadLocal<>();
    /** The configs this thread is currently constructing during registration, keyed by identity so two configs that
     *  share one id are not collapsed. */
    private static final ThreadLocal<Map<Config, Construction>> constructing = new ThreadLocal<>();

    /**
     * A config under construction: the frame depth of its outermost constructor measured from the bottom frame, the
     * frame that called that constructor, and whether the stack passed through {@code register}.
     */
    record Construction(int depth, @Nullable StackTraceElement caller, boolean anchored) {
        Construction(int depth, @Nullable StackTraceElement caller) {
            // Recorded without a register frame, measured from the last frame.
            this(depth, caller, false);
        }
    }

    private ConfigEntrypoints() {}

    /** The ids of the loaded mods that provide an entrypoint. */
    public static List<String> providerModIds() {
        return new ArrayList<>(providerIds());
    }

    /**
     * Whether {@code modId} provides an entrypoint. Bundled mods report under their outer provider's id, so the
     * entrypoint still applies. Mods whose entrypoint failed are excluded, so their configs are extracted.
     */
    public static boolean provides(@Nullable String modId) {
        modId = providerOf(modId);
        // A failed provider no longer covers its mods, so their extractions run directly.
        return modId != null && !failed.contains(modId) && providerIds().contains(modId);
    }

    /** The id of the loaded mod that provides an entrypoint covering {@code modId}. */
    @Nullable
    private static String providerOf(@Nullable String modId) {
        if (modId == null) return null;
        // Ensures the scan ran so nestedIds is set; if discovery failed it stays null and the id
        // maps to itself.
        providers();
        Map<String, String> nested = nestedIds;
        return nested == null ? modId : nested.getOrDefault(modId, modId);
    }

    /**
     * Records an extraction of {@code modId} skipped because a mod providing an entrypoint covers it, keeping it to
     * rerun if the entrypoint registers nothing. {@code key} identifies the extractor's registration, so the same
     * extraction is recorded once. Does nothing for mods without an entrypoint, which extract as before.
     *
     * @return whether the extraction is redundant and should be skipped.
     */
    public static synchronized boolean skipExtraction(@Nullable String modId, Object key, Runnable extraction) {
        if (!provides(modId)) return false;
        // A nested jar's id resolves to its outer provider, while the Skipped keeps the nested id
        // to rerun under.
        String provider = providerOf(modId);
        // Once the entrypoint succeeded, the skip is final and need not be kept for a rerun.
        if (!succeeded.contains(provider)) {
            // Keyed by the extractor's registration, so the same extractor reporting again adds
            // nothing, and a rerun keeps the first extraction recorded.
            skippedExtractions.computeIfAbsent(provider, k -> new LinkedHashMap<>())
                .putIfAbsent(key, new Skipped(modId, extraction));
        }
        return true;
    }

    /**
     * The active trees owned by an entrypoint's mod.
     */
    public static List<Tree> ownedTrees(String modId) {
        List<Tree> owned = new ArrayList<>();
        // Nothing is owned yet, so the active trees need not be walked.
        if (treeOwners.isEmpty()) return owned;
        for (Tree tree : ConfigManager.active().trees()) {
            String id = tree.getID();
            if (id != null && modId.equals(treeOwners.get(id))) {
                owned.add(tree);
            }
        }
        return owned;
    }

    /**
     * Runs every discovered entrypoint once, grouped by mod, leaving their outcome undecided until
     * {@link #finishRegistration()}.
     */
    public static void registerAll() {
        // Runs once; the flag is set even when there are no providers, which lets registerStarted
        // proceed later.
        if (!registered.compareAndSet(false, true)) return;
        // With no providers the listeners are never installed.
        if (providers().isEmpty()) return;
        listen();
        // Configs submitted before the listeners were installed are claimed by their owning provider.
        claimEarlierConfigs();
        Map<String, List<Provider>> byMod = new LinkedHashMap<>();
        for (Provider provider : providers()) {
            byMod.computeIfAbsent(provider.modId, k -> new ArrayList<>()).add(provider);
        }
        byMod.forEach((modId, entrypoints) -> undecided.put(modId, register(modId, entrypoints)));
    }

    private static void listen() {
        if (!listening.compareAndSet(false, true)) return;
        ConfigManager.addTreeRegistrationListener(ConfigEntrypoints::onTreeRegistered);
        ConfigManager.addConfigSubmissionListener(ConfigEntrypoints::onConfigSubmitted);
    }

    /**
     * Runs the entrypoints of the given mods started after {@link #registerAll()} that are not yet decided. Live-copy
     * ids are mapped to the mod they copy.
     */
    public static void registerStarted(Collection<String> modIds) {
        if (!registered.get()) return;
        Set<String> started = new HashSet<>();
        for (String id : modIds) {
            started.add(CompatibilityPlatformImpl.liveCopies.getOrDefault(id, id));
        }
        Map<String, List<Provider>> byMod = new LinkedHashMap<>();
        for (Provider provider : providers()) {
            // Decided mods are not run again.
            if (started.contains(provider.modId) && !isDecided(provider.modId)) {
                byMod.computeIfAbsent(provider.modId, k -> new ArrayList<>()).add(provider);
            }
        }
        if (byMod.isEmpty()) return;
        listen();
        claimEarlierConfigs();
        byMod.forEach((modId, entrypoints) -> {
            // Marked before the entrypoints run.
            CompatLoader.INSTANCE.getNativeLoadedConfigs().add(modId);
            undecided.put(modId, register(modId, entrypoints));
        });
    }

    /**
     * Forgets the decision for the mods copied by the given live-copy ids, so their entrypoints can run again.
     */
    public static void startOver(Collection<String> modIds) {
        for (String id : modIds) {
            String original = CompatibilityPlatformImpl.liveCopies.get(id);
            // Ids that are not live copies are ignored.
            if (original == null) continue;
            forgetDecision(original);
            CompatLoader.INSTANCE.getNativeLoadedConfigs().remove(original);
        }
    }

    /**
     * Forgets the given mods that are no longer loaded, dropping any pending or recorded decision.
     */
    public static void forgetStarted(Collection<String> modIds) {
        for (String id : modIds) {
            // Mods still loaded keep their decision.
            if (FabricLoader.getInstance().isModLoaded(id)) continue;
            undecided.remove(id);
            forgetDecision(id);
            CompatLoader.INSTANCE.getNativeLoadedConfigs().remove(id);
        }
    }

    private static synchronized void forgetDecision(String modId) {
        succeeded.remove(modId);
        failed.remove(modId);
    }

    /** Drops the cached entrypoints and the default openers. */
    static void forgetProviders() {
        synchronized (DISCOVERY_LOCK) {
            // Only providers is cleared; providerIds and nestedIds keep their values until the
            // next scan replaces them.
            providers = null;
        }
        defaultOpeners.clear();
    }

    /**
     * Decides the outcome of every scanned entrypoint, falling back to the original configs of the mods whose
     * entrypoints failed, registered nothing or never ran, and releases the compat that was waiting for this.
     */
    public static void finishRegistration() {
        finishRegistration(true);
    }

    /**
     * Decides the entrypoints registered since the last decision, without falling back for providers whose entrypoint
     * never ran.
     */
    public static void finishStarted() {
        finishRegistration(false);
    }

    private static void finishRegistration(boolean all) {
        try {
            // Snapshot and clear first, so registrations added while deciding wait for the next
            // call instead of changing the map mid-iteration.
            Map<String, Boolean> pending = new LinkedHashMap<>(undecided);
            undecided.clear();
            pending.forEach((modId, broken) -> {
                try {
                    decide(modId, broken);
                } catch (Throwable t) {
                    // A decided mod already has its outcome applied, so the original configs must not also be
                    // extracted on top of them.
                    if (isDecided(modId)) {
                        LOGGER.error("Failed to finish deciding the OneConfig config entrypoint of {}", modId, t);
                    } else {
                        LOGGER.error("Failed to decide the OneConfig config entrypoint of {}, extracting its original config instead", modId, t);
                        fallBackToOriginal(modId);
                    }
                }
            });
            // Providers whose entrypoint never ran still leave their original config unextracted, so catch them up.
            for (String modId : providerIds()) {
                // Only a full finish falls back for providers absent from this round;
                // finishStarted leaves them for later.
                if (all && !pending.containsKey(modId) && !isDecided(modId)) {
                    LOGGER.warn("The OneConfig config entrypoint of {} never ran, extracting its original config instead", modId);
                    try {
                        fallBackToOriginal(modId);
                    } catch (Throwable t) {
                        LOGGER.error("Failed to extract the original config of {}", modId, t);
                    }
                }
            }
        } finally {
            try {
                // Runs in finally so the waiting compat is released even when deciding threw.
                CompatLoader.INSTANCE.onEntrypointsDecided();
            } catch (Throwable t) {
                LOGGER.error("Failed to release the compat waiting for the OneConfig config entrypoints", t);
            }
        }
    }

    /**
     * Attributes configs submitted before the listeners were installed to the provider that owns their class.
     */
    private static void claimEarlierConfigs() {
        Set<String> ids = providerIds();
        for (Config config : ConfigManager.pendingConfigs()) {
            ModInfo owner = CompatLoader.INSTANCE.findModByClass(config.getClass());
            String modId = owner == null ? null : providerOf(owner.getId());
            if (modId != null && ids.contains(modId) && treeOwners.putIfAbsent(config.id, modId) == null) {
                earlierConfigs.add(config.id);
            }
        }
    }

    /**
     * Runs the given providers, each under its registering context, returning whether any of them broke.
     */
    private static boolean register(String modId, List<Provider> entrypoints) {
        boolean broken = false;
        registeringModId.set(modId);
        try {
            for (Provider provider : entrypoints) {
                Context context = new Context(modId);
                // A fresh map per entrypoint, so a failure discards only configs half-built by
                // that entrypoint.
                constructing.set(new IdentityHashMap<>());
                try {
                    provider.factory.get().registerConfigs(context);
                    LOGGER.info("Ran OneConfig config entrypoint {} ({})", provider.name, modId);
                } catch (Throwable t) {
                    broken = true;
                    LOGGER.error("Mod {} provides a broken OneConfig config entrypoint {}", modId, provider.name, t);
                    // Configs whose constructor was running when the entrypoint failed are half-built.
                    discardHalfBuilt(t, constructing.get());
                } finally {
                    // Registrations after this point are logged as late; those of a failed mod are
                    // ignored.
                    context.open = false;
                }
            }
        } finally {
            // Cleared in finally so later trees and configs on this thread are not attributed to
            // this mod.
            registeringModId.remove();
            constructing.remove();
        }
        return broken;
    }

    /** Stops the configs this thread half-built when {@code t} cut their construction short. */
    private static void discardHalfBuilt(Throwable t, Map<Config, Construction> constructing) {
        constructing.forEach((config, construction) -> {
            if (!constructorFailed(t, config.getClass(), construction)) return;
            ConfigManager.cancelInitialization(config);
            // The claim is released unless another pending config still uses the id.
            boolean shared = false;
            for (Config other : ConfigManager.pendingConfigs()) {
                if (other.id.equals(config.id)) {
                    shared = true;
                    break;
                }
            }
            // Another pending config with the same id still needs the claim.
            if (!shared) treeOwners.remove(config.id);
            LOGGER.warn("Discarding config {} whose constructor failed", config.id);
        });
    }

    /**
     * Whether {@code t} or one of its causes was thrown from the constructor recorded in {@code construction}, at the
     * same depth and called from the same frame.
     */
    static boolean constructorFailed(Throwable t, Class<?> type, Construction construction) {
        List<String> chain = constructorChain(type);
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // The identity set stops the walk on a cause chain that loops back on itself.
        for (Throwable cause = t; cause != null && seen.add(cause); cause = cause.getCause()) {
            StackTraceElement[] frames = cause.getStackTrace();
            // Depths measured from the register frame and from the last frame are not comparable,
            // so only stacks anchored the same way as the recorded construction are matched.
            if ((registerFrame(frames) >= 0) != construction.anchored()) continue;
            // With the depth 5 recorded above and this stack's register frame at index 11, the
            // constructor must be at index 6 and its caller at index 7.
            int i = bottom(frames) - construction.depth();
            if (i < 0 || i >= frames.length || !"<init>".equals(frames[i].getMethodName())) continue;
            if (!chain.contains(frames[i].getClassName())) continue;
            // The caller tells this construction apart from another of the same class at the same depth.
            StackTraceElement caller = i + 1 < frames.length ? frames[i + 1] : null;
            if (!Objects.equals(caller, construction.caller())) continue;
            return true;
        }
        return false;
    }

    /** The construction of a config of {@code type} on the given stack, or null when no constructor of it is on it. */
    @Nullable
    static Construction construction(Class<?> type, StackTraceElement[] frames) {
        int depth = constructorDepth(type, frames);
        if (depth < 0) return null;
        // One frame past the outermost constructor, so the caller is frames[outer + 1], or null
        // when the constructor is the last frame.
        int caller = bottom(frames) - depth + 1;
        return new Construction(depth, caller < frames.length ? frames[caller] : null, registerFrame(frames) >= 0);
    }

    /** The frame the stack is measured up from, {@code register} when the throwable passed through it. */
    private static int bottom(StackTraceElement[] frames) {
        int register = registerFrame(frames);
        return register >= 0 ? register : frames.length - 1;
    }

    private static int registerFrame(StackTraceElement[] frames) {
        for (int i = 0; i < frames.length; i++) {
            if ("register".equals(frames[i].getMethodName())
                && ConfigEntrypoints.class.getName().equals(frames[i].getClassName())) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> constructorChain(Class<?> type) {
        List<String> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(c.getName());
            if (c == Config.class) break;
        }
        return chain;
    }

    /** Frames between the bottom frame and the config's outermost constructor, or -1 when none is on the stack. */
    static int constructorDepth(Class<?> type, StackTraceElement[] frames) {
        List<String> chain = constructorChain(type);
        int outer = -1;
        int last = Integer.MAX_VALUE;
        for (int i = 0; i < frames.length; i++) {
            int index = "<init>".equals(frames[i].getMethodName()) ? chain.indexOf(frames[i].getClassName()) : -1;
            // Follows consecutive constructor frames of the chain up to the outermost one.
            if (index < 0 || index > last) {
                if (outer >= 0) break;
                continue;
            }
            outer = i;
            last = index;
        }
        // Depth counts frames from the bottom frame, so it stays comparable between the stack seen
        // at submission and a later throwable's stack even when the throw happened deeper.
        // Example: register at index 9 and the outermost constructor at index 4 give depth 5; a
        // throwable whose register frame sits at index 11 is then checked at index 6.
        return outer < 0 ? -1 : bottom(frames) - outer;
    }

    private static void decide(String modId, boolean broken) {
        List<Tree> owned = ownedTrees(modId);
        // Configs claimed before a broken entrypoint ran don't count as its registrations.
        if (broken) {
            // An earlier claim of a broken entrypoint would otherwise hide its failure and stop
            // the fallback.
            owned.removeIf(tree -> earlierConfigs.contains(tree.getID()));
        }
        // Any owned tree is enough to keep the entrypoint's configs, even from a broken one.
        if (!owned.isEmpty()) {
            if (broken) {
                LOGGER.warn("Keeping the OneConfig configs {} registered before its entrypoint failed", modId);
            }
            markSucceeded(modId);
            CompatLoader.INSTANCE.getNativeLoadedConfigs().add(modId);
            LOGGER.info("Using the OneConfig configs registered by {}", modId);

            return;
        }
        if (!broken) {
            LOGGER.info("Mod {} registered no working OneConfig configs from its entrypoint, extracting its original config instead", modId);
        }
        fallBackToOriginal(modId);
    }

    /**
     * Extracts the original configs of a mod whose entrypoint gave up, replaying the extractions the entrypoint
     * skipped. The failure is recorded before the replays, so they do not skip again.
     */
    private static void fallBackToOriginal(String modId) {
        // The removal sits in try so that, even if it throws, the failure is still recorded and
        // the skipped extractions replayed.
        try {
            CompatLoader.INSTANCE.getNativeLoadedConfigs().remove(modId);
        } finally {
            // markFailed runs before the replays, so provides() is already false and
            // skipExtraction lets the replayed extractions through.
            retrySkippedExtractions(modId, markFailed(modId));
        }
    }

    private static synchronized boolean isDecided(String modId) {
        return succeeded.contains(modId) || failed.contains(modId);
    }

    private static synchronized void markSucceeded(String modId) {
        // A success makes the skipped extractions final, so they are dropped.
        succeeded.add(modId);
        skippedExtractions.remove(modId);
    }

    /** Records the failure and hands over the extractions to replay, in the order the skips landed in. */
    private static synchronized Collection<Skipped> markFailed(String modId) {
        failed.add(modId);
        Map<Object, Skipped> skipped = skippedExtractions.remove(modId);
        // Values keep the order the skips were recorded in.
        return skipped == null ? Collections.emptyList() : skipped.values();
    }

    /**
     * Replays extractions skipped for {@code modId}, now that the failure has been recorded so they do not skip
     * again. Each runs under its own extractor id.
     */
    private static void retrySkippedExtractions(String modId, Collection<Skipped> skipped) {
        if (skipped.isEmpty()) return;
        LOGGER.info("Retrying {} skipped config extraction(s) for {}", skipped.size(), modId);
        for (Skipped extraction : skipped) {
            try {
                CompatLoader.INSTANCE.withForcedModId(extraction.modId, () -> {
                    extraction.extraction.run();
                    return Unit.INSTANCE;
                });
            } catch (Throwable t) {
                LOGGER.error("Failed to retry a skipped config extraction for {}", modId, t);
            }
        }
    }

    private static void onTreeRegistered(Tree tree) {
        String id = tree.getID();
        if (id == null) return;
        String current = registeringModId.get();
        if (current != null) {
            // Trees registered during an entrypoint belong to its mod, unless the mod the compat finds first belongs
            // to another provider.
            ModInfo owner = CompatLoader.INSTANCE.findFirstMod();
            // With no mod found, the tree stays with the registering mod.
            if (owner == null || current.equals(providerOf(owner.getId()))) {
                // putIfAbsent keeps the first owner; a later registration never moves a tree to
                // another mod.
                treeOwners.putIfAbsent(id, current);
            }
        }
        String modId = treeOwners.get(id);
        // An opener already attached to the tree is never replaced.
        if (modId != null && tree.getMetadata("open_original_screen") == null) {
            attachOpener(tree, modId);
        }
    }

    private static void onConfigSubmitted(Config config) {
        String current = registeringModId.get();
        if (current == null) return;
        // Configs of classes owned by another provider are not claimed.
        ModInfo owner = CompatLoader.INSTANCE.findModByClass(config.getClass());
        // A config whose class has no known mod is still claimed by the registering mod.
        if (owner != null && !current.equals(providerOf(owner.getId()))) return;
        treeOwners.putIfAbsent(config.id, current);
        Map<Config, Construction> pending = constructing.get();
        if (pending == null) return;
        // The stack is captured here, inside the submission, so the config's own constructor
        // frames are on it.
        Construction construction = construction(config.getClass(), new Throwable().getStackTrace());
        if (construction == null) return;
        // A new construction replaces those at its depth or deeper.
        pending.values().removeIf(c -> c.depth() >= construction.depth());
        pending.put(config, construction);
    }

    /**
     * Attaches the opener for the mod's original config screen to a tree, preferring one registered through the
     * context. Does nothing for failed mods or when no opener is found.
     */
    private static void attachOpener(Tree tree, String modId) {
        // A failed mod's configs are extracted from the original, so no opener is attached.
        if (failed.contains(modId)) return;
        Runnable opener = customOpeners.get(modId);
        if (opener == null) {
            opener = defaultOpeners.get(modId);
        }
        // A failed lookup is not cached, so it is tried again for the next tree.
        if (opener == null) {
            opener = CompatLoader.INSTANCE.originalScreenOpener(modId);
            if (opener == null) return;
            defaultOpeners.putIfAbsent(modId, opener);
        }
        tree.addMetadata("open_original_screen", opener);
    }

    /** The registration context for one provider, tagging its configs with its mod id. */
    private static final class Context implements ConfigEntrypoint.Context {
        private final String modId;
        private volatile boolean open = true;

        Context(String modId) {
            this.modId = modId;
        }

        @Override
        public String modId() {
            return modId;
        }

        @Override
        public <T extends Config> T register(T config) {
            if (!open) {
                LOGGER.warn("Mod {} registered config {} after its config entrypoint returned", modId, config.id);
                // A late registration of a failed mod is ignored.
                if (failed.contains(modId)) return config;
            }
            // A config id already owned by another mod stays with that mod.
            String owner = treeOwners.putIfAbsent(config.id, modId);
            // The first mod to claim an id keeps it; a second mod's registration is returned
            // untouched.
            if (owner != null && !owner.equals(modId)) {
                LOGGER.warn("Mod {} registered config {} which already belongs to {}", modId, config.id, owner);
                return config;
            }
            // A config the entrypoint registered itself counts toward success even if the
            // entrypoint later broke.
            earlierConfigs.remove(config.id);
            Tree tree = config.getTree();
            if (tree != null) attachOpener(tree, modId);
            return config;
        }

        @Override
        public void originalScreen(Runnable opener) {
            customOpeners.put(modId, opener);
            // Covers trees registered before this call.
            for (Tree tree : ConfigEntrypoints.ownedTrees(modId)) {
                attachOpener(tree, modId);
            }
        }
    }

    private static Set<String> providerIds() {
        providers();
        Set<String> ids = providerIds;
        return ids == null ? Collections.emptySet() : ids;
    }

    private static List<Provider> providers() {
        List<Provider> cached = providers;
        if (cached != null) return cached;
        synchronized (DISCOVERY_LOCK) {
            // Double-checked: a second thread that waited on the lock reuses the scan done
            // meanwhile.
            if (providers != null) return providers;
            List<Provider> found = new ArrayList<>();
            Map<String, ModContainer> containers = new LinkedHashMap<>();
            Map<String, String> copies = CompatibilityPlatformImpl.liveCopies;
            try {
                for (EntrypointContainer<ConfigEntrypoint> container : FabricLoader.getInstance().getEntrypointContainers("oneconfig:config", ConfigEntrypoint.class)) {
                    String id = container.getProvider().getMetadata().getId();
                    // Live copies count as the mod they copy.
                    String ownId = copies.getOrDefault(id, id);
                    containers.putIfAbsent(ownId, container.getProvider());
                    // Entrypoints are only instantiated when registered.
                    found.add(new Provider(ownId, container.getDefinition(), container::getEntrypoint));
                }
            } catch (Throwable t) {
                if (!discoveryFailureLogged) {
                    LOGGER.error("Failed to discover OneConfig config entrypoints", t);
                }
                discoveryFailureLogged = true;
                // Nothing is cached on failure, so every later call scans again; the flag keeps
                // the error to one log entry.
                return Collections.emptyList();
            }
            // nestedIds and providerIds are written before the volatile providers, so a reader
            // that sees a non-null providers also sees both.
            nestedIds = Collections.unmodifiableMap(nestedIds(containers, copies));
            providerIds = Collections.unmodifiableSet(new LinkedHashSet<>(containers.keySet()));
            providers = Collections.unmodifiableList(found);
            return providers;
        }
    }

    /**
     * Maps every jar-in-jar mod id to the id of the provider that contains it, recursively. Ids that are providers
     * themselves are not mapped.
     */
    static Map<String, String> nestedIds(Map<String, ModContainer> providers, Map<String, String> copies) {
        Map<String, String> nested = new HashMap<>();
        providers.forEach((id, container) -> collectNested(container, id, providers.keySet(), copies, nested));
        return nested;
    }

    private static void collectNested(ModContainer container, String providerId, Set<String> ids, Map<String, String> copies, Map<String, String> nested) {
        for (ModContainer child : container.getContainedMods()) {
            // Live copies map to the mod they copy.
            String loaderId = child.getMetadata().getId();
            String childId = copies.getOrDefault(loaderId, loaderId);
            // An id already mapped is not walked again.
            if (!ids.contains(childId) && nested.putIfAbsent(childId, providerId) == null) {
                collectNested(child, providerId, ids, copies, nested);
            }
        }
    }

}
