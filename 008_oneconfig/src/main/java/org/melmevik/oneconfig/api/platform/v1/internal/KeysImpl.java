/*
 * Maps the UI's key and mouse-button constants to fixed integer codes, and turns codes into
 * display names through the game's input layer. The native conversion methods return their
 * argument unchanged, because this implementation uses its codes as the native ones. A code from
 * any getter can therefore go straight into keyName or mouseName.
 */
package org.melmevik.oneconfig.api.platform.v1.internal;

import com.mojang.blaze3d.platform.InputConstants;

import org.melmevik.oneconfig.api.platform.v1.Keys;
import org.melmevik.oneconfig.api.ui.v1.keybind.internal.MinecraftKeybindCodec;

public class KeysImpl implements Keys {
    @Override
    public String keyName(int key) {
        // If the code resolves to InputConstants.UNKNOWN, the name is the literal "None". Any
        // other key gets its display name flattened from a text component to a plain string.
        InputConstants.Key input = MinecraftKeybindCodec.keysym(key);
        return (input == InputConstants.UNKNOWN ? "None" : input.getDisplayName().getString());
    }

    @Override
    public String mouseName(int button) {
        // This has the same "None" fallback as keyName, but the code is resolved as a mouse button
        // instead of a keyboard key.
        InputConstants.Key input = MinecraftKeybindCodec.mouse(button);
        return (input == InputConstants.UNKNOWN ? "None" : input.getDisplayName().getString());
    }

    /**
     * Buttons are numbered left 0, right 1, middle 2, so middle is not the second number. Callers
     * should use these getters rather than assume left-middle-right order.
     */
    public int getMouseButtonLeft() {
        return 0;
    }

    public int getMouseButtonMiddle() {
        return 2;
    }

    public int getMouseButtonRight() {
        return 1;
    }

    /**
     * Digit keys use the character code of the digit: 0 is 48, so digit n is 48 + n, up to 9 at
     * 57.
     */
    public int getKey0() {
        return 48;
    }

    public int getKey1() {
        return 49;
    }

    public int getKey2() {
        return 50;
    }

    public int getKey3() {
        return 51;
    }

    public int getKey4() {
        return 52;
    }

    public int getKey5() {
        return 53;
    }

    public int getKey6() {
        return 54;
    }

    public int getKey7() {
        return 55;
    }

    public int getKey8() {
        return 56;
    }

    public int getKey9() {
        return 57;
    }

    /**
     * Letter keys use the upper-case character code, one step per letter: A is 65 and Z is 90.
     */
    public int getKeyA() {
        return 65;
    }

    public int getKeyB() {
        return 66;
    }

    public int getKeyC() {
        return 67;
    }

    public int getKeyD() {
        return 68;
    }

    public int getKeyE() {
        return 69;
    }

    public int getKeyF() {
        return 70;
    }

    public int getKeyG() {
        return 71;
    }

    public int getKeyH() {
        return 72;
    }

    public int getKeyI() {
        return 73;
    }

    public int getKeyJ() {
        return 74;
    }

    public int getKeyK() {
        return 75;
    }

    public int getKeyL() {
        return 76;
    }

    public int getKeyM() {
        return 77;
    }

    public int getKeyN() {
        return 78;
    }

    public int getKeyO() {
        return 79;
    }

    public int getKeyP() {
        return 80;
    }

    public int getKeyQ() {
        return 81;
    }

    public int getKeyR() {
        return 82;
    }

    public int getKeyS() {
        return 83;
    }

    public int getKeyT() {
        return 84;
    }

    public int getKeyU() {
        return 85;
    }

    public int getKeyV() {
        return 86;
    }

    public int getKeyW() {
        return 87;
    }

    public int getKeyX() {
        return 88;
    }

    public int getKeyY() {
        return 89;
    }

    public int getKeyZ() {
        return 90;
    }

    /**
     * Function keys form one block, so Fn is 289 + n: F1 is 290 and F12 is 301.
     */
    public int getKeyF1() {
        return 290;
    }

    public int getKeyF2() {
        return 291;
    }

    public int getKeyF3() {
        return 292;
    }

    public int getKeyF4() {
        return 293;
    }

    public int getKeyF5() {
        return 294;
    }

    public int getKeyF6() {
        return 295;
    }

    public int getKeyF7() {
        return 296;
    }

    public int getKeyF8() {
        return 297;
    }

    public int getKeyF9() {
        return 298;
    }

    public int getKeyF10() {
        return 299;
    }

    public int getKeyF11() {
        return 300;
    }

    public int getKeyF12() {
        return 301;
    }

    /**
     * Each right-hand modifier is its left-hand one plus 4: shift 340/344, control 341/345, alt
     * 342/346 and super 343/347.
     */
    public int getKeyLeftShift() {
        return 340;
    }

    public int getKeyRightShift() {
        return 344;
    }

    public int getKeyLeftControl() {
        return 341;
    }

    public int getKeyRightControl() {
        return 345;
    }

    public int getKeyLeftAlt() {
        return 342;
    }

    public int getKeyRightAlt() {
        return 346;
    }

    public int getKeyLeftSuper() {
        return 343;
    }

    public int getKeyRightSuper() {
        return 347;
    }

    /**
     * Escape, Enter, Tab, Backspace, Insert and Delete are 256 to 261 in that order. Space alone
     * uses its character code, 32.
     */
    public int getKeyEscape() {
        return 256;
    }

    public int getKeyEnter() {
        return 257;
    }

    public int getKeyTab() {
        return 258;
    }

    public int getKeySpace() {
        return 32;
    }

    public int getKeyBackspace() {
        return 259;
    }

    public int getKeyInsert() {
        return 260;
    }

    public int getKeyDelete() {
        return 261;
    }

    /**
     * The arrow keys run 262 to 265 in the order right, left, down, up. Page up/down and home/end
     * follow at 266 to 269.
     */
    public int getKeyRight() {
        return 262;
    }

    public int getKeyLeft() {
        return 263;
    }

    public int getKeyDown() {
        return 264;
    }

    public int getKeyUp() {
        return 265;
    }

    public int getKeyPageUp() {
        return 266;
    }

    public int getKeyPageDown() {
        return 267;
    }

    public int getKeyHome() {
        return 268;
    }

    public int getKeyEnd() {
        return 269;
    }

    public int getKeySlash() {
        return 47;
    }

    public int getKeyBackslash() {
        return 92;
    }

    /**
     * Any int passes through unchanged, including values that no getter returns.
     */
    public int keyFromNative(int key) {
        return key;
    }

    public int keyToNative(int key) {
        return key;
    }

    public int mouseFromNative(int button) {
        return button;
    }

    public int mouseToNative(int button) {
        return button;
    }
}
