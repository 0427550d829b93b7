package org.melmevik.design.tokens

/** Visual style, chosen independently of the colour scheme. */
enum class Style { Flat, Glass, Pixel }
