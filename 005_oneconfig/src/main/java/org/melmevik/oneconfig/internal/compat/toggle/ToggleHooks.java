package org.melmevik.oneconfig.internal.compat.toggle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * The toggle mixins, grouped by the gate (mod id) they belong to, and checks
 * that they still fit the classes they target in this build.
 */
public final class ToggleHooks {
    private static final Logger LOGGER = LogManager.getLogger("OneConfig/ModToggles");

    private static final String MIXIN_PACKAGE = "org.melmevik.oneconfig.internal.mixin.";
    private static final String PREFIX = "compat.toggle.Mixin_Toggle_";

    private static final String MODIFY_RETURN_VALUE = "/injector/ModifyReturnValue;";
    /** The gate of the YACL save hook. */
    public static final String YACL = "yacl";

    /**
     * Insertion order keeps mixins() in the order of the static block.
     */
    private static final Map<String, List<String>> HOOKS = new LinkedHashMap<>();

    /**
     * These names are checked strictly by problem(gate): each must find a target class, and every
     * hook must name a method that exists there.
     */
    private static final Set<String> GUARDS = new HashSet<>(Arrays.asList(
        "YaclSave", "MidnightSave", "EffectTimerPlusSave", "ShulkerBoxTooltipSave"
    ));

    static {
        hook("appleskin", "AppleSkinHud", "AppleSkinTooltip");
        hook("betterhurtcam", "BetterHurtCam");
        hook("blur",         "Blur", "BlurAnimation", "MidnightSave", "MidnightLoad");
        hook("bobby", "Bobby");
        hook("controlify", "Controlify");
        hook("detailabreconst", "DetailArmorBar", "DetailArmorBarDurability",
            "DetailArmorBarInventory", "DetailArmorBarRenderer");
        hook("effecttimerplus", "EffectTimerPlusSave");
        hook("flashback", "Flashback");
        hook("gammautils",   "GammaUtilsGamma", "GammaUtilsGammaManager",
            "GammaUtilsNightVision", "GammaUtilsNightVisionManager");
        hook("jade", "Jade");
        hook("lambdabettergrass", "LambdaBetterGrassLayer", "LambdaBetterGrassMode");
        hook("lambdynlights", "LambDynamicLights");
        hook("sciophobia", "Sciophobia");
        hook("shulkerboxtooltip", "ShulkerBoxTooltip", "ShulkerBoxTooltipJoin",
            "ShulkerBoxTooltipSave");
        hook("skinlayers3d", "SkinLayers", "SkinLayersHeads");
        hook("status-effect-bars", "StatusEffectBars");
        hook("tooltipscroll", "TooltipScroll");
        hook("viewmodel", "Viewmodel");
        hook("wwaypoints", "WWaypoints", "WWaypointsToasts");
        hook("yacl", "YaclSave");
        hook("yacl-load", "YaclLoad");
        hook("zoomify", "Zoomify");
    }

    private ToggleHooks() {
    }

    private static void hook(final String gate, final String... mixins) {
        // A gate given twice gets its mixins appended, not replaced.
        HOOKS.computeIfAbsent(gate, any -> new ArrayList<>()).addAll(Arrays.asList(mixins));
    }

    /**
     * @return The names of all toggle mixins, relative to the mixin package.
     */
    public static List<String> mixins() {
        final List<String> mixins = new ArrayList<>();
        for (final List<String> names : HOOKS.values()) {
            for (final String name : names) {
                mixins.add(PREFIX + name);
            }
        }
        return mixins;
    }

    /**
     * True if the given mixin class is one of the toggle mixins.
     */
    public static boolean isToggleMixin(final String mixinClassName) {
        // Matches any name with that package segment, e.g. MIXIN_PACKAGE + PREFIX + "Bobby"
        // contains ".compat.toggle.".
        return mixinClassName.contains(".compat.toggle.");
    }

    public static boolean has(final String gate) {
        return HOOKS.containsKey(gate);
    }

    /**
     * Whether any of the mixins gated on the given mod hooks a method that
     * exists in this build.
     */
    public static boolean lands(final String gate) {
        // An unknown gate yields false. A missing or unreadable mixin only moves on to the next
        // one, and the first hit returns true.
        for (final String name : HOOKS.getOrDefault(gate, Collections.emptyList())) {
            try {
                final ClassNode mixin = readClass(MIXIN_PACKAGE + PREFIX + name);
                if (mixin == null) continue;
                for (final String targetName : targets(mixin)) {
                    final ClassNode target = readClass(targetName);
                    if (target != null && hooksAnything(target, mixin)) return true;
                }
            } catch (final Throwable t) {
                LOGGER.warn("could not check the toggle hook {}", name, t);
            }
        }
        return false;
    }

    /**
     * Whether at least one of the methods the mixin hooks exists in the target.
     */
    private static boolean hooksAnything(final ClassNode target, final ClassNode mixin) {
        for (final MethodNode method : mixin.methods) {
            if (method.visibleAnnotations == null) continue;
            for (final AnnotationNode hook : method.visibleAnnotations) {
                if (!isHook(hook) || hook.values == null) continue;
                // ASM keeps annotation values as a flat name, value, name, value list, so the
                // value follows its name; array values arrive as a List.
                final int index = hook.values.indexOf("method");
                if (index < 0) continue;
                for (final String reference : (List<String>) hook.values.get(index + 1)) {
                    if (declares(target, reference)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the mixin may be applied to the target. Logs the reason when it
     * may not; classes that cannot be found are let through.
     */
    public static boolean fits(final String targetClassName, final String mixinClassName) {
        try {
            final ClassNode target = readClass(targetClassName);
            final ClassNode mixin = readClass(mixinClassName);
            // A class not on the classpath is let through, but a failure while reading it blocks
            // the mixin.
            if (target == null || mixin == null) return true;

            final String problem = problem(target, mixin, false);
            if (problem == null) return true;

            LOGGER.warn("Not applying {} to {}: {}", mixinClassName, targetClassName, problem);
            return false;
        } catch (final Throwable t) {
            LOGGER.warn("could not check {} against {}, skipping it",
                mixinClassName, targetClassName, t);
            // A check that throws skips the mixin rather than applying it.
            return false;
        }
    }

    /**
     * A user-facing reason why the hooks of the given gate don't fit this build,
     * or null if they do.
     */
    public static String problem(final String gate) {
        for (final String name : HOOKS.getOrDefault(gate, Collections.emptyList())) {
            final boolean guard = GUARDS.contains(name);
            try {
                final ClassNode mixin = readClass(MIXIN_PACKAGE + PREFIX + name);
                // Unlike in lands and fits, a missing mixin class counts as a problem here.
                if (mixin == null) return name + " is missing";

                boolean found = false;
                for (final String targetName : targets(mixin)) {
                    final ClassNode target = readClass(targetName);
                    // Missing target classes are skipped. Only a guard needs at least one of them
                    // to exist.
                    if (target == null) continue;
                    found = true;
                    final String problem = problem(target, mixin, guard);
                    if (problem != null) return name + ": " + problem;
                }
                // A guard has to find at least one of its target classes.
                if (guard && !found) return name + " has nothing to go onto";
            } catch (final Throwable t) {
                LOGGER.warn("could not check the toggle hook {}", name, t);
                return name + " could not be checked";
            }
        }
        return null;
    }

    /**
     * Classes named by the `targets` of this mixin's `@Mixin` annotation.
     */
    private static List<String> targets(final ClassNode mixin) {
        if (mixin.invisibleAnnotations == null && mixin.visibleAnnotations == null) {
            return Collections.emptyList();
        }
        final List<AnnotationNode> annotations = new ArrayList<>();
        // The @Mixin may sit in either list, depending on its retention.
        if (mixin.visibleAnnotations != null) {
            annotations.addAll(mixin.visibleAnnotations);
        }
        if (mixin.invisibleAnnotations != null) {
            annotations.addAll(mixin.invisibleAnnotations);
        }
        for (final AnnotationNode annotation : annotations) {
            if (!annotation.desc.endsWith("/mixin/Mixin;") || annotation.values == null) {
                continue;
            }
            // Only the string `targets` is read, so a @Mixin naming its classes only through
            // `value` yields an empty list.
            final int index = annotation.values.indexOf("targets");
            if (index < 0) continue;
            //noinspection unchecked
            return (List<String>) annotation.values.get(index + 1);
        }
        return Collections.emptyList();
    }

    /**
     * Checks each `@Inject`/`@ModifyReturnValue` handler of the mixin against the
     * target class, or returns null if they all fit.
     * <p>
     * When `strict`, a hook none of whose methods exist in the target is a
     * problem as well.
     */
    private static String problem(final ClassNode target, final ClassNode mixin, final boolean strict) {
        for (final MethodNode method : mixin.methods) {
            if (method.visibleAnnotations == null) continue;
            for (final AnnotationNode annotation : method.visibleAnnotations) {
                if (!isHook(annotation) || annotation.values == null) continue;
                final int index = annotation.values.indexOf("method");
                if (index < 0) continue;
                final List<String> specs = (List<String>) annotation.values.get(index + 1);

                boolean hooked = false;
                // Every spec is checked even when not strict, so one mismatching overload rejects
                // the whole mixin.
                for (final String spec : specs) {
                    final String problem = hookProblem(target, method, spec,
                        annotation.desc.endsWith(MODIFY_RETURN_VALUE));
                    if (problem != null) return spec + " " + problem;
                    // A spec naming no method passes hookProblem; its absence only counts when
                    // strict.
                    hooked |= declares(target, spec);
                }
                if (strict && !hooked) {
                    return String.join("/", specs) + " is not in this build";
                }
            }
        }
        return null;
    }

    private static boolean declares(final ClassNode target, final String spec) {
        // "tick(I)V" splits into name "tick" and desc "(I)V". A bare "tick" matches every
        // overload.
        final int at = spec.indexOf('(');
        final String name = at < 0 ? spec : spec.substring(0, at);
        final String desc = at < 0 ? null : spec.substring(at);
        for (final MethodNode candidate : target.methods) {
            if (candidate.name.equals(name)
                    && (desc == null || candidate.desc.equals(desc))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHook(final AnnotationNode hook) {
        return hook.desc.endsWith("/injection/Inject;") || hook.desc.endsWith(MODIFY_RETURN_VALUE);
    }

    /**
     * A user-facing reason why the given handler cannot go onto the methods of
     * the target matching `spec`, or null if it can.
     * <p>
     * Static-ness has to match. A `@ModifyReturnValue` handler has to return the
     * method's return type; an `@Inject` handler without a CallbackInfoReturnable
     * needs a void method, one with it a method returning a value of the fitting type.
     */
    private static String hookProblem(
        final ClassNode target,
        final MethodNode hook,
        final String spec,
        final boolean modify
    ) {
        final int at = spec.indexOf('(');
        final String name = at < 0 ? spec : spec.substring(0, at);
        final String desc = at < 0 ? null : spec.substring(at);
        final boolean staticHandler = (hook.access & Opcodes.ACC_STATIC) != 0;
        final boolean returnable = hook.desc.contains("CallbackInfoReturnable;");
        final String returned = returnedType(hook);

        // When the spec has no descriptor, every overload with that name has to fit.
        for (final MethodNode candidate : target.methods) {
            if (!candidate.name.equals(name)) continue;
            if (desc != null && !candidate.desc.equals(desc)) continue;

            if (((candidate.access & Opcodes.ACC_STATIC) != 0) != staticHandler) {
                return staticHandler ? "is not static in this build" : "is static in this build";
            }

            final Type returns = Type.getReturnType(candidate.desc);
            if (modify) {
                // Exact match: a handler returning Object does not fit a method returning boolean.
                if (!returns.equals(Type.getReturnType(hook.desc))) {
                    return "returns " + returns.getClassName() + " in this build";
                }
            } else if (!returnable) {
                if (returns.getSort() != Type.VOID) return "returns a value in this build";
            } else if (returns.getSort() == Type.VOID) {
                return "returns nothing in this build";
            } else if (returned != null) {
                // The handler's CallbackInfoReturnable wraps a primitive, which has to match
                if (!returned.equals(returns.getDescriptor())) {
                    return "returns " + returns.getClassName() + " in this build";
                }
            } else if (returns.getSort() != Type.OBJECT && returns.getSort() != Type.ARRAY) {
                return "returns " + returns.getClassName() + " in this build";
            }
        }
        return null;
    }

    /**
     * The descriptor of the primitive that the handler's CallbackInfoReturnable
     * wraps, read from its generic signature, or null if there is none.
     */
    private static String returnedType(final MethodNode hook) {
        // Only these five wrappers are recognised. Any other type argument gives null and falls
        // through to the object-or-array check.
        if (hook.signature == null) return null;
        if (hook.signature.contains("CallbackInfoReturnable<Ljava/lang/Boolean;>")) return "Z";
        if (hook.signature.contains("CallbackInfoReturnable<Ljava/lang/Float;>")) return "F";
        if (hook.signature.contains("CallbackInfoReturnable<Ljava/lang/Integer;>")) return "I";
        if (hook.signature.contains("CallbackInfoReturnable<Ljava/lang/Double;>")) return "D";
        if (hook.signature.contains("CallbackInfoReturnable<Ljava/lang/Long;>")) return "J";
        return null;
    }

    /**
     * The class file, as found on the classpath. Null if it is not there.
     */
    private static ClassNode readClass(final String className) throws IOException {
        // Reads the bytes as a resource, so the check neither loads nor initialises the class.
        try (final InputStream in = ToggleHooks.class.getClassLoader()
            .getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) return null;
            // These skip flags still keep the annotations and the Signature attribute that the
            // hook checks and returnedType read.
            final ClassNode node = new ClassNode();
            // Only the declarations are needed, not the method bodies.
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return node;
        }
    }
}
