/*
 * Generates getters, setters and invokers on the target HUD class. Other code can then read and
 * overwrite its overlay message, title, subtitle and timing fields, read its boss overlay object,
 * and call four of its draw methods directly. Each field name is bound twice: once by an accessor
 * that returns the value and once by a void setter that takes it. Mixin tells the two apart by
 * their signatures.
 */
package org.melmevik.oneconfig.internal.mixin.render;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_337;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the vanilla HUD's overlay message, title and boss bar state and their draw methods.
 */
@Mixin(class_329.class)
public interface HudSampleAccessor {
    /**
     * No setter is declared for this field, so the boss overlay can be read through the interface
     * but not replaced.
     */
    @Accessor("field_2030")
    class_337 oneconfig$bossOverlay();

    @Accessor("field_2018")
    class_2561 oneconfig$overlayMessage();

    @Accessor("field_2018")
    void oneconfig$setOverlayMessage(class_2561 value);

    @Accessor("field_2041")
    int oneconfig$overlayMessageTime();

    @Accessor("field_2041")
    void oneconfig$setOverlayMessageTime(int value);

    @Accessor("field_2038")
    boolean oneconfig$animateOverlayMessage();

    @Accessor("field_2038")
    void oneconfig$setAnimateOverlayMessage(boolean value);

    @Accessor("field_2016")
    class_2561 oneconfig$title();

    @Accessor("field_2016")
    void oneconfig$setTitle(class_2561 value);

    @Accessor("field_2039")
    class_2561 oneconfig$subtitle();

    @Accessor("field_2039")
    void oneconfig$setSubtitle(class_2561 value);

    @Accessor("field_2023")
    int oneconfig$titleTime();

    @Accessor("field_2023")
    void oneconfig$setTitleTime(int value);

    @Accessor("field_2037")
    int oneconfig$titleFadeIn();

    @Accessor("field_2037")
    void oneconfig$setTitleFadeIn(int value);

    @Accessor("field_2017")
    int oneconfig$titleStay();

    @Accessor("field_2017")
    void oneconfig$setTitleStay(int value);

    @Accessor("field_2036")
    int oneconfig$titleFadeOut();

    @Accessor("field_2036")
    void oneconfig$setTitleFadeOut(int value);

    /**
     * Invokers call the named methods on the instance the interface is cast from, passing the
     * arguments unchanged. method_55800 and method_55801 are also hooked at HEAD by
     * Mixin_VanillaHudElements, so calls made through these invokers pass through those
     * interception checks too.
     */
    @Invoker("method_70837")
    void oneconfig$drawBossOverlay(class_332 graphics, class_9779 deltaTracker);

    @Invoker("method_55800")
    void oneconfig$drawOverlayMessage(class_332 graphics, class_9779 deltaTracker);

    @Invoker("method_55801")
    void oneconfig$drawTitle(class_332 graphics, class_9779 deltaTracker);

    /**
     * Unlike the other three invokers, the sidebar invoker takes an objective instead of a delta
     * tracker.
     */
    @Invoker("method_1757")
    void oneconfig$drawSidebar(class_332 graphics, class_266 objective);
}
