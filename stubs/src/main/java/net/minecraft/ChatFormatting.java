// Stand-in for the game's chat formatting codes (provided by the host in real life): the ones the project names.
package net.minecraft;

public enum ChatFormatting {
    RED
}
