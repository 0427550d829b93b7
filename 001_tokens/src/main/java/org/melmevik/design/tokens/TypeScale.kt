/*
 * Holds twelve fixed TypeRole instances forming a type scale from size 11 to 56, exposed to Java
 * as static fields. Body roles use a line height of 1.5× the size (12→18, 14→21, 16→24), while
 * headings and display roles run tighter.
 */
package org.melmevik.design.tokens

object TypeScale {
    @JvmField val CAPTION = TypeRole(fontSize = 11f, lineHeight = 17f, fontWeight = 400)

    @JvmField val SMALL = TypeRole(fontSize = 12f, lineHeight = 18f, fontWeight = 400)

    /**
     * CONTROL and BODY share size and line height and differ only in weight, 500 versus 400.
     */
    @JvmField val CONTROL = TypeRole(fontSize = 14f, lineHeight = 21f, fontWeight = 500)

    @JvmField val BODY = TypeRole(fontSize = 14f, lineHeight = 21f, fontWeight = 400)

    @JvmField val BODY_LG = TypeRole(fontSize = 16f, lineHeight = 24f, fontWeight = 400)

    @JvmField val HEADING = TypeRole(fontSize = 16f, lineHeight = 21f, fontWeight = 600)

    @JvmField val TITLE_SM = TypeRole(fontSize = 18f, lineHeight = 23f, fontWeight = 600)

    @JvmField val TITLE = TypeRole(fontSize = 24f, lineHeight = 28f, fontWeight = 600)

    @JvmField val DISPLAY_SM = TypeRole(fontSize = 30f, lineHeight = 35f, fontWeight = 700)

    @JvmField val DISPLAY = TypeRole(fontSize = 36f, lineHeight = 41f, fontWeight = 700)

    @JvmField val DISPLAY_LG = TypeRole(fontSize = 48f, lineHeight = 55f, fontWeight = 700)

    @JvmField val HERO = TypeRole(fontSize = 56f, lineHeight = 64f, fontWeight = 700)
}
