/*
 * Decides, by reading class files with ASM and never loading them, whether each mod's toggle
 * mixins can be applied to the classes present at runtime. A static block fills a registry that
 * maps each gate to its mixin names, and the registry is not changed after class initialisation.
 * The methods lands, fits and problem each read the mixin class, take its string targets from the
 * class-level annotation, and walk the handler methods carrying an Inject or ModifyReturnValue
 * annotation. Each handler's method specs are then compared with the target's declared methods:
 * declares tests only that a method exists, while hookProblem also compares staticness and return
 * type.
 */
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
 * Keeps the compat toggle mixins of each mod and checks, from the class bytes
 * alone, whether their injections can go onto the targets present in this build.
 */
public final class ToggleHooks {

    private static final Logger LOGGER = LogManager.getLogger("OneConfig/ModToggles");

    /**
     * Joined with PREFIX and a hook name this gives the full mixin class name, e.g.
     * org.melmevik.oneconfig.internal.mixin.compat.toggle.Mixin_Toggle_Bobby.
     */
    private static final String MIXIN_PACKAGE = "org.melmevik.oneconfig.internal.mixin.";

    private static final String PREFIX = "compat.toggle.Mixin_Toggle_";

    /**
     * Matched as a suffix of the annotation descriptor, so the annotation's package does not
     * matter.
     */
    private static final String MODIFY_RETURN_VALUE = "/injector/ModifyReturnValue;";

    public static final String YACL = "yacl";

    /** gate to the names of its toggle mixins. */
    private static final Map<String, List<String>> HOOKS = new LinkedHashMap<>();

    /** Hooks that must find at least one of their methods on a target, or the
     * gate is reported as having a problem. */
    private static final Set<String> GUARDS = new HashSet<>(Arrays.asList(
            "YaclSave", "MidnightSave", "EffectTimerPlusSave", "ShulkerBoxTooltipSave"));

    static {
        // hook appends to any list already held for the gate, so skinlayers3d and zoomify end up
        // with three and two mixins each; the LinkedHashMap keeps this registration order for
        // mixins().
        hook("appleskin", "AppleSkinHud", "AppleSkinTooltip");
        hook("betterhurtcam", "BetterHurtCam");
        hook("blur", "Blur", "BlurAnimation", "MidnightSave", "MidnightLoad");
        hook("bobby", "Bobby");
        hook("chatblock", "ChatBlockLegacy", "ChatBlockReceiving", "ChatBlockSending");
        hook("controlify", "Controlify");
        hook("detailabreconst", "DetailArmorBar", "DetailArmorBarDurability",
                "DetailArmorBarInventory", "DetailArmorBarRenderer");
        hook("effecttimerplus", "EffectTimerPlusSave");
        hook("flashback", "Flashback");
        hook("freelook", "Freelook");
        hook("gammautils", "GammaUtilsGamma", "GammaUtilsGammaManager",
                "GammaUtilsNightVision", "GammaUtilsNightVisionManager");
        hook("hybedwars", "HyBedWarsConfig", "HyBedWarsHud", "HyBedWarsLocation");
        hook("hybridge", "HyBridgeConfig", "HyBridgeLocation");
        hook("hychatter", "HyChatterConfig", "HyChatterLocation", "HyChatterWaypoints");
        hook("hyinfo", "HyInfoLocation", "HyInfoNametags");
        hook("hylobby", "HyLobby");
        hook("jade", "Jade");
        hook("lambdabettergrass", "LambdaBetterGrassLayer", "LambdaBetterGrassMode");
        hook("lambdynlights", "LambDynamicLights");
        hook("mountopacity", "MountOpacity");
        hook("legacy-skin-layers", "LegacySkinLayers");
        hook("legacy-waveycapes", "LegacyWaveyCapes");
        hook("presencefootsteps", "PresenceFootsteps");
        hook("sciophobia", "Sciophobia");
        hook("shulkerboxtooltip", "ShulkerBoxTooltip", "ShulkerBoxTooltipJoin",
                "ShulkerBoxTooltipSave");
        hook("skinlayers3d", "SkinLayers", "SkinLayersHeads");
        hook("skinlayers3d", "SkinLayersSkulls");
        hook("status-effect-bars", "StatusEffectBars");
        hook("tipper", "Tipper");
        hook("tooltipscroll", "TooltipScroll");
        hook("viewmodel", "Viewmodel");
        hook("vignettetweaks", "VignetteAir", "VignetteHealth", "VignetteHunger", "VignetteTotem");
        hook("waveycapes", "WaveyCapes");
        hook("wwaypoints", "WWaypoints", "WWaypointsToasts");
        hook("yacl", "YaclSave");
        hook("yacl-load", "YaclLoad");
        hook("zoomify", "Zoomify");
        hook("zoomify", "ZoomifySpyglass");
    }

    private ToggleHooks() {
    }


    /**
     * Names are not de-duplicated, so registering the same mixin twice would list it twice.
     */
    private static void hook(String gate, String... mixins) {
        HOOKS.computeIfAbsent(gate, key -> new ArrayList<>()).addAll(Arrays.asList(mixins));
    }

    /** Every toggle mixin, named relative to the mixin package. */
    public static List<String> mixins() {
        // A new list is built on every call; entries lack MIXIN_PACKAGE, e.g.
        // compat.toggle.Mixin_Toggle_Bobby.
        List<String> mixins = new ArrayList<>();
        for (List<String> names : HOOKS.values()) {
            for (String name : names) {
                mixins.add(PREFIX + name);
            }
        }
        return mixins;
    }

    /** Whether the mixin class is one of the toggle mixins. */
    public static boolean isToggleMixin(String mixinClassName) {
        // A plain substring test, so any class with that package segment counts, registered in
        // HOOKS or not.
        return mixinClassName.contains(".compat.toggle.");
    }

    /** Is this mod something we carry a hook for at all. */
    public static boolean has(String gate) {
        // Only tests registration; says nothing about whether the mod or its targets are present.
        return HOOKS.containsKey(gate);
    }

    /** Is there a target in this build that we reckon the hook will land on. */
    public static boolean lands(String gate) {
        // An unknown gate iterates an empty list and yields false; one handler spec declared on
        // one found target is enough for true, and staticness and return types are not checked
        // here.
        for (String name : HOOKS.getOrDefault(gate, java.util.Collections.emptyList())) {
            try {
                ClassNode mixin = readClass(MIXIN_PACKAGE + PREFIX + name);
                if (mixin == null) continue;
                for (String targetName : targets(mixin)) {
                    ClassNode target = readClass(targetName);
                    if (target != null && hooksAnything(target, mixin)) return true;
                }
            } catch (Throwable t) {
                // A failing hook is logged and the loop moves on to the gate's next hook instead
                // of giving up.
                LOGGER.warn("could not check the toggle hook {}", name, t);
            }
        }
        return false;
    }

    private static boolean hooksAnything(ClassNode target, ClassNode mixin) {
        for (MethodNode handler : mixin.methods) {
            if (handler.visibleAnnotations == null) continue;
            for (AnnotationNode annotation : handler.visibleAnnotations) {
                if (!isHook(annotation) || annotation.values == null) continue;
                // ASM stores annotation values as a flat name, value, name, value list, so the
                // value follows its name at at + 1.
                int at = annotation.values.indexOf("method");
                if (at < 0) continue;
                // An array attribute arrives from ASM as a List, hence the cast to List of String.
                for (String spec : (List<String>) annotation.values.get(at + 1)) {
                    if (declares(target, spec)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the mixin's injections fit the target class in this build.
     * Classes that cannot be found count as fitting; a mismatch or a failed
     * check is logged and the mixin is skipped.
     */
    public static boolean fits(String targetClassName, String mixinClassName) {
        // A missing target or mixin class returns true, leaving the decision to the mixin system.
        try {
            ClassNode target = readClass(targetClassName);
            ClassNode mixin = readClass(mixinClassName);
            if (target == null || mixin == null) return true;
            // complete is false here, so specs absent from the target do not block; only a static
            // or return mismatch on a declared method does.
            String problem = problem(target, mixin, false);
            if (problem == null) return true;
            LOGGER.warn("Not applying {} to {}: {}", mixinClassName, targetClassName, problem);
            return false;
        } catch (Throwable t) {
            LOGGER.warn("could not check {} against {}, skipping it", mixinClassName, targetClassName, t);
            return false;
        }
    }

    /** The first reason one of the gate's hooks cannot be applied, or null if
     * there is none. */
    public static String problem(String gate) {
        // Hooks are checked in registration order and the first problem found ends the scan;
        // unlike lands, a failed check returns a message instead of moving on.
        for (String name : HOOKS.getOrDefault(gate, java.util.Collections.emptyList())) {
            // Only guard hooks use the stricter check that a target class exists and declares one
            // of the handler's methods.
            boolean guard = GUARDS.contains(name);
            try {
                ClassNode mixin = readClass(MIXIN_PACKAGE + PREFIX + name);
                if (mixin == null) return name + " is missing";
                boolean found = false;
                for (String targetName : targets(mixin)) {
                    ClassNode target = readClass(targetName);
                    // Target classes absent from this build are skipped and do not count as a
                    // problem on their own.
                    if (target == null) continue;
                    found = true;
                    String problem = problem(target, mixin, guard);
                    if (problem != null) return name + ": " + problem;
                }
                // Reached only by a guard whose every target class was missing, or which lists no
                // string targets.
                if (guard && !found) return name + " has nothing to go onto";
            } catch (Throwable t) {
                LOGGER.warn("could not check the toggle hook {}", name, t);
                return name + " could not be checked";
            }
        }
        return null;
    }

    private static List<String> targets(ClassNode mixin) {
        // The class-level mixin annotation is normally invisible at runtime, so both lists are
        // searched.
        if (mixin.invisibleAnnotations == null && mixin.visibleAnnotations == null) {
            return java.util.Collections.emptyList();
        }
        List<AnnotationNode> annotations = new ArrayList<>();
        if (mixin.visibleAnnotations != null) annotations.addAll(mixin.visibleAnnotations);
        if (mixin.invisibleAnnotations != null) annotations.addAll(mixin.invisibleAnnotations);
        for (AnnotationNode annotation : annotations) {
            // Only the string targets attribute is read; a mixin naming its targets solely by
            // class literal gives an empty list here.
            if (annotation.desc.endsWith("/mixin/Mixin;") && annotation.values != null) {
                int at = annotation.values.indexOf("targets");
                if (at >= 0) return (List<String>) annotation.values.get(at + 1);
            }
        }
        return java.util.Collections.emptyList();
    }

    /**
     * With complete true, each hook annotation must also find at least one of its specs declared
     * on the target.
     */
    private static String problem(ClassNode target, ClassNode mixin, boolean complete) {
        for (MethodNode handler : mixin.methods) {
            if (handler.visibleAnnotations == null) continue;
            for (AnnotationNode annotation : handler.visibleAnnotations) {
                if (!isHook(annotation) || annotation.values == null) continue;
                int at = annotation.values.indexOf("method");
                if (at < 0) continue;
                List<String> specs = (List<String>) annotation.values.get(at + 1);
                boolean hooked = false;
                for (String spec : specs) {
                    // Every spec is checked for static and return fit before the declared test, so
                    // a mismatch is reported even when another spec would match.
                    String problem = hookProblem(target, handler, spec,
                            annotation.desc.endsWith(MODIFY_RETURN_VALUE));
                    // Yields messages such as render returns a value in this build.
                    if (problem != null) return spec + " " + problem;
                    hooked |= declares(target, spec);
                }
                // A guard needs at least one of its methods on the target.
                if (complete && !hooked) {
                    // For specs save and saveAll this returns save/saveAll is not in this build.
                    return String.join("/", specs) + " is not in this build";
                }
            }
        }
        return null;
    }

    /**
     * Whether the target declares a method matching the spec: a method name,
     * optionally followed by its descriptor.
     */
    private static boolean declares(ClassNode target, String spec) {
        // A spec tick()V splits into name tick and descriptor ()V; a bare tick has a null
        // descriptor and matches any overload of that name.
        int paren = spec.indexOf('(');
        String name = paren < 0 ? spec : spec.substring(0, paren);
        String desc = paren < 0 ? null : spec.substring(paren);
        for (MethodNode method : target.methods) {
            if (method.name.equals(name) && (desc == null || method.desc.equals(desc))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHook(AnnotationNode annotation) {
        return annotation.desc.endsWith("/injection/Inject;")
                || annotation.desc.endsWith(MODIFY_RETURN_VALUE);
    }

    /**
     * Why the handler cannot go onto the target methods matching the spec:
     * a static mismatch or a return type the handler does not fit. Null if
     * it fits.
     */
    private static String hookProblem(ClassNode target, MethodNode handler, String spec, boolean modifiesReturn) {
        // Parses the spec as declares does, then checks every matching overload and returns on the
        // first that fails.
        int paren = spec.indexOf('(');
        String name = paren < 0 ? spec : spec.substring(0, paren);
        String desc = paren < 0 ? null : spec.substring(paren);
        boolean handlerStatic = (handler.access & Opcodes.ACC_STATIC) != 0;
        // Handlers without CallbackInfoReturnable in their descriptor are taken as plain
        // CallbackInfo handlers that expect a void target.
        boolean returnable = handler.desc.contains("CallbackInfoReturnable;");
        String returned = returnedType(handler);
        for (MethodNode method : target.methods) {
            if (!method.name.equals(name) || (desc != null && !method.desc.equals(desc))) continue;
            // The handler must be static exactly when the target method is.
            if (((method.access & Opcodes.ACC_STATIC) != 0) != handlerStatic) {
                return handlerStatic ? "is not static in this build" : "is static in this build";
            }
            Type type = Type.getReturnType(method.desc);
            if (modifiesReturn) {
                // ModifyReturnValue needs an exact match, e.g. a handler returning float on a
                // target returning int gives returns int in this build.
                if (!type.equals(Type.getReturnType(handler.desc))) {
                    return "returns " + type.getClassName() + " in this build";
                }
            } else if (!returnable) {
                if (type.getSort() != Type.VOID) return "returns a value in this build";
            } else if (type.getSort() == Type.VOID) {
                return "returns nothing in this build";
            } else if (returned != null && !returned.equals(type.getDescriptor())) {
                return "returns " + type.getClassName() + " in this build";
            } else if (returned == null
                    && type.getSort() != Type.OBJECT && type.getSort() != Type.ARRAY) {
                return "returns " + type.getClassName() + " in this build";
            }
        }
        return null;
    }

    /**
     * The primitive descriptor named by the boxed type argument of the
     * handler's CallbackInfoReturnable, or null if it names none of them.
     */
    private static String returnedType(MethodNode handler) {
        // The generic signature is absent when the handler has no generic types, which leaves only
        // the object-or-array rule in hookProblem.
        if (handler.signature == null) return null;
        // The five patterns cannot overlap, so the order of these tests does not change the
        // result.
        if (handler.signature.contains("CallbackInfoReturnable<Ljava/lang/Boolean;>")) return "Z";
        if (handler.signature.contains("CallbackInfoReturnable<Ljava/lang/Float;>")) return "F";
        if (handler.signature.contains("CallbackInfoReturnable<Ljava/lang/Integer;>")) return "I";
        if (handler.signature.contains("CallbackInfoReturnable<Ljava/lang/Double;>")) return "D";
        if (handler.signature.contains("CallbackInfoReturnable<Ljava/lang/Long;>")) return "J";
        return null;
    }

    private static ClassNode readClass(String className) throws IOException {
        // Reads the bytes as a resource through this class's loader, turning dots to slashes; a
        // null stream is allowed by try-with-resources and means the class is absent.
        try (InputStream in = ToggleHooks.class.getClassLoader()
                .getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) return null;
            ClassNode node = new ClassNode();
            // Only the class header, annotations, signatures and method access and descriptors are
            // needed, so method bodies, debug data and frames are skipped.
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE
                    | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return node;
        }
    }
}
