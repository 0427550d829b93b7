/*
 * Maps the Keys contract onto GLFW input codes. Every key and mouse getter returns the matching
 * GLFW constant, and the four native conversion methods return their argument unchanged, so a code
 * from a getter can go straight to GLFW and back. keyName and mouseName turn a code into display
 * text through MinecraftKeybindCodec, and show "None" when the codec returns the
 * class_3675.field_16237 sentinel. Nothing is stored between calls, so calls may come in any
 * order.
 */
package org.melmevik.oneconfig.api.platform.v1.internal;

import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.melmevik.oneconfig.api.platform.v1.Keys;
import org.melmevik.oneconfig.api.ui.v1.keybind.internal.MinecraftKeybindCodec;

/**
 * Holds no fields, so every result depends only on the argument and the GLFW constants.
 */
public class KeysImpl implements Keys {
    /**
     * The codec result is compared by reference with field_16237, so only that exact object gives
     * "None"; any other input object supplies its label through method_27445().getString().
     */
    @Override
    public String keyName(final int key) {
        final class_3675.class_306 input = MinecraftKeybindCodec.keysym(key);
        return input == class_3675.field_16237 ? "None" : input.method_27445().getString();
    }

    /**
     * Goes through MinecraftKeybindCodec.mouse instead of keysym, so pass a button number such as
     * getMouseButtonLeft() here, not a key code.
     */
    @Override
    public String mouseName(final int button) {
        final class_3675.class_306 input = MinecraftKeybindCodec.mouse(button);
        return input == class_3675.field_16237 ? "None" : input.method_27445().getString();
    }

	/**
	 * The letter getters come in two runs, A C D E F H L R V X Y Z here and B G I J K M N O P Q S
	 * T U W further down; together they cover all 26 letters.
	 */
	@Override public int getKeyA() {
		return GLFW.GLFW_KEY_A;
	}

	@Override public int getKeyC() {
		return GLFW.GLFW_KEY_C;
	}

	@Override public int getKeyD() {
		return GLFW.GLFW_KEY_D;
	}

	@Override public int getKeyE() {
		return GLFW.GLFW_KEY_E;
	}

	@Override public int getKeyF() {
		return GLFW.GLFW_KEY_F;
	}

	@Override public int getKeyH() {
		return GLFW.GLFW_KEY_H;
	}

	@Override public int getKeyL() {
		return GLFW.GLFW_KEY_L;
	}

	@Override public int getKeyR() {
		return GLFW.GLFW_KEY_R;
	}

	@Override public int getKeyV() {
		return GLFW.GLFW_KEY_V;
	}

	@Override public int getKeyX() {
		return GLFW.GLFW_KEY_X;
	}

	@Override public int getKeyY() {
		return GLFW.GLFW_KEY_Y;
	}

	@Override public int getKeyZ() {
		return GLFW.GLFW_KEY_Z;
	}

	@Override public int getKeyDelete() {
		return GLFW.GLFW_KEY_DELETE;
	}

	@Override public int getKeyF1() {
		return GLFW.GLFW_KEY_F1;
	}

	@Override public int getKeySlash() {
		return GLFW.GLFW_KEY_SLASH;
	}

	@Override public int getKeyBackslash() {
		return GLFW.GLFW_KEY_BACKSLASH;
	}

	/**
	 * Mouse getters return GLFW button numbers, which are a separate space from key codes, so hand
	 * them to mouseName and mouseToNative rather than to keyName.
	 */
	@Override public int getMouseButtonLeft() {
		return GLFW.GLFW_MOUSE_BUTTON_LEFT;
	}

	/**
	 * Left and right modifiers have distinct GLFW codes; to detect any Shift, Control, Alt or
	 * Super press, a caller must test both getters.
	 */
	@Override
	public int getKeyLeftShift() {
		return GLFW.GLFW_KEY_LEFT_SHIFT;
	}

	@Override
	public int getKeyRightShift() {
		return GLFW.GLFW_KEY_RIGHT_SHIFT;
	}

	@Override
	public int getKeyLeftControl() {
		return GLFW.GLFW_KEY_LEFT_CONTROL;
	}

	@Override
	public int getKeyRightControl() {
		return GLFW.GLFW_KEY_RIGHT_CONTROL;
	}

	@Override
	public int getKeyLeftAlt() {
		return GLFW.GLFW_KEY_LEFT_ALT;
	}

	@Override
	public int getKeyRightAlt() {
		return GLFW.GLFW_KEY_RIGHT_ALT;
	}

	@Override
	public int getKeyLeftSuper() {
		return GLFW.GLFW_KEY_LEFT_SUPER;
	}

	@Override
	public int getKeyRightSuper() {
		return GLFW.GLFW_KEY_RIGHT_SUPER;
	}
	
	@Override public int getKeyB() {
		return GLFW.GLFW_KEY_B;
	}

	@Override public int getKeyG() {
		return GLFW.GLFW_KEY_G;
	}

	@Override public int getKeyI() {
		return GLFW.GLFW_KEY_I;
	}

	@Override public int getKeyJ() {
		return GLFW.GLFW_KEY_J;
	}

	@Override public int getKeyK() {
		return GLFW.GLFW_KEY_K;
	}

	@Override public int getKeyM() {
		return GLFW.GLFW_KEY_M;
	}

	@Override public int getKeyN() {
		return GLFW.GLFW_KEY_N;
	}

	@Override public int getKeyO() {
		return GLFW.GLFW_KEY_O;
	}

	@Override public int getKeyP() {
		return GLFW.GLFW_KEY_P;
	}

	@Override public int getKeyQ() {
		return GLFW.GLFW_KEY_Q;
	}

	@Override public int getKeyS() {
		return GLFW.GLFW_KEY_S;
	}

	@Override public int getKeyT() {
		return GLFW.GLFW_KEY_T;
	}

	@Override public int getKeyU() {
		return GLFW.GLFW_KEY_U;
	}

	@Override public int getKeyW() {
		return GLFW.GLFW_KEY_W;
	}

	/**
	 * These are the top-row digits, not keypad ones, and GLFW numbers them in sequence, so
	 * getKey0() + 3 equals getKey3().
	 */
	@Override public int getKey0() {
		return GLFW.GLFW_KEY_0;
	}

	@Override public int getKey1() {
		return GLFW.GLFW_KEY_1;
	}

	@Override public int getKey2() {
		return GLFW.GLFW_KEY_2;
	}

	@Override public int getKey3() {
		return GLFW.GLFW_KEY_3;
	}

	@Override public int getKey4() {
		return GLFW.GLFW_KEY_4;
	}

	@Override public int getKey5() {
		return GLFW.GLFW_KEY_5;
	}

	@Override public int getKey6() {
		return GLFW.GLFW_KEY_6;
	}

	@Override public int getKey7() {
		return GLFW.GLFW_KEY_7;
	}

	@Override public int getKey8() {
		return GLFW.GLFW_KEY_8;
	}

	@Override public int getKey9() {
		return GLFW.GLFW_KEY_9;
	}

	@Override public int getKeyF2() {
		return GLFW.GLFW_KEY_F2;
	}

	@Override public int getKeyF3() {
		return GLFW.GLFW_KEY_F3;
	}

	@Override public int getKeyF4() {
		return GLFW.GLFW_KEY_F4;
	}

	@Override public int getKeyF5() {
		return GLFW.GLFW_KEY_F5;
	}

	@Override public int getKeyF6() {
		return GLFW.GLFW_KEY_F6;
	}

	@Override public int getKeyF7() {
		return GLFW.GLFW_KEY_F7;
	}

	@Override public int getKeyF8() {
		return GLFW.GLFW_KEY_F8;
	}

	@Override public int getKeyF9() {
		return GLFW.GLFW_KEY_F9;
	}

	@Override public int getKeyF10() {
		return GLFW.GLFW_KEY_F10;
	}

	@Override public int getKeyF11() {
		return GLFW.GLFW_KEY_F11;
	}

	@Override public int getKeyF12() {
		return GLFW.GLFW_KEY_F12;
	}

	@Override public int getKeyEscape() {
		return GLFW.GLFW_KEY_ESCAPE;
	}

	@Override public int getKeyEnter() {
		return GLFW.GLFW_KEY_ENTER;
	}

	@Override public int getKeyTab() {
		return GLFW.GLFW_KEY_TAB;
	}

	@Override public int getKeySpace() {
		return GLFW.GLFW_KEY_SPACE;
	}

	@Override public int getKeyBackspace() {
		return GLFW.GLFW_KEY_BACKSPACE;
	}

	@Override public int getKeyInsert() {
		return GLFW.GLFW_KEY_INSERT;
	}

	@Override public int getKeyHome() {
		return GLFW.GLFW_KEY_HOME;
	}

	@Override public int getKeyEnd() {
		return GLFW.GLFW_KEY_END;
	}

	@Override public int getKeyPageUp() {
		return GLFW.GLFW_KEY_PAGE_UP;
	}

	@Override public int getKeyPageDown() {
		return GLFW.GLFW_KEY_PAGE_DOWN;
	}

	@Override public int getKeyUp() {
		return GLFW.GLFW_KEY_UP;
	}

	@Override public int getKeyDown() {
		return GLFW.GLFW_KEY_DOWN;
	}

	@Override public int getKeyLeft() {
		return GLFW.GLFW_KEY_LEFT;
	}

	@Override public int getKeyRight() {
		return GLFW.GLFW_KEY_RIGHT;
	}

	@Override public int getMouseButtonRight() {
		return GLFW.GLFW_MOUSE_BUTTON_RIGHT;
	}

	@Override public int getMouseButtonMiddle() {
		return GLFW.GLFW_MOUSE_BUTTON_MIDDLE;
	}

	/**
	 * Paired with keyToNative, this gives a round trip that changes nothing:
	 * keyToNative(keyFromNative(n)) returns n for any int, including codes GLFW does not define.
	 */
	@Override
	public int keyFromNative(final int nativeCode) {
		// Key codes are already GLFW codes, so no translation is needed.
		return nativeCode;
	}

	@Override
	public int keyToNative(final int keyCode) {
		return keyCode;
	}

	/**
	 * Mouse conversions are identity too, so a value such as GLFW_MOUSE_BUTTON_MIDDLE passes
	 * through unchanged in both directions.
	 */
	@Override
	public int mouseFromNative(final int nativeButton) {
		return nativeButton;
	}

	@Override
	public int mouseToNative(final int mouseButton) {
		return mouseButton;
	}
}
