/*
 * Exposes private HUD fields as getter and setter pairs, each pair sharing one field name, plus
 * invokers for three non-public draw methods. The setters write the fields directly, without any
 * logic the HUD itself uses to change them. Because the invokers call the real methods, any
 * injections into those methods also run on these calls, such as the HEAD checks on method_55800
 * and method_55801 in the HUD elements mixin.
 */
package org.melmevik.oneconfig.internal.mixin.render;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Access to the HUD's overlay message, title and boss overlay state, and to its
 * non-public element renderers.
 */
@Mixin(net.minecraft.class_329.class)
public interface HudSampleAccessor {

    @Accessor("field_2030")
    net.minecraft.class_337 oneconfig$bossOverlay();

    //<editor-fold desc="gui message (action bar)">

    @Accessor("field_2018")
    net.minecraft.class_2561 oneconfig$overlayMessage();

    /**
     * Writes the same field_2018 that the action bar check reads for null before it intercepts.
     */
    @Accessor("field_2018")
    void oneconfig$setOverlayMessage(net.minecraft.class_2561 message);

    @Accessor("field_2041")
    int oneconfig$overlayMessageTime();

    @Accessor("field_2041")
    void oneconfig$setOverlayMessageTime(int time);

    @Accessor("field_2038")
    boolean oneconfig$animateOverlayMessage();

    @Accessor("field_2038")
    void oneconfig$setAnimateOverlayMessage(boolean animate);

    //</editor-fold>

    //<editor-fold desc="title">

    @Accessor("field_2016")
    net.minecraft.class_2561 oneconfig$title();

    @Accessor("field_2016")
    void oneconfig$setTitle(net.minecraft.class_2561 title);

    @Accessor("field_2039")
    net.minecraft.class_2561 oneconfig$subtitle();

    @Accessor("field_2039")
    void oneconfig$setSubtitle(net.minecraft.class_2561 subtitle);

    /**
     * Together with its setter, this is the timer the title check requires to be positive before
     * it intercepts.
     */
    @Accessor("field_2023")
    int oneconfig$titleTime();

    @Accessor("field_2023")
    void oneconfig$setTitleTime(int time);

    @Accessor("field_2037")
    int oneconfig$titleFadeIn();

    @Accessor("field_2037")
    void oneconfig$setTitleFadeIn(int fadeIn);

    @Accessor("field_2017")
    int oneconfig$titleStay();

    @Accessor("field_2017")
    void oneconfig$setTitleStay(int stay);

    @Accessor("field_2036")
    int oneconfig$titleFadeOut();

    @Accessor("field_2036")
    void oneconfig$setTitleFadeOut(int fadeOut);

    //</editor-fold>

    //<editor-fold desc="non-public element renderers">

    @Invoker("method_55800")
    void oneconfig$drawOverlayMessage(net.minecraft.class_332 graphics, net.minecraft.class_9779 deltaTracker);

    @Invoker("method_55801")
    void oneconfig$drawTitle(net.minecraft.class_332 graphics, net.minecraft.class_9779 deltaTracker);

    /**
     * Calls the sidebar draw directly, outside the call site in method_55803 where the HUD
     * elements mixin can cancel it.
     */
    @Invoker("method_1757")
    void oneconfig$drawSidebar(net.minecraft.class_332 graphics, net.minecraft.class_266 objective);

    //</editor-fold>
}
