package org.melmevik.oneconfig.internal.ui.compose
