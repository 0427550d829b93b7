// Stand-in for the game class Options under its intermediary name (the name the OneConfig mixins written against that game build use); provided by the host in real life. Called members only.
package net.minecraft;

public class class_315 {
}
