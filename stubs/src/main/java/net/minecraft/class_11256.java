// Stand-in for the game class PictureInPictureRenderState under its intermediary name (the name the OneConfig mixins written against that game build use); provided by the host in real life. Called members only.
package net.minecraft;

public interface class_11256 extends class_11384 {
}
