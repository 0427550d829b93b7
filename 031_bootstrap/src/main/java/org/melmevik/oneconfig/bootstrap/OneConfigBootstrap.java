/*
 * Declares an empty public class whose only constructor is the implicit default one.
 */
package org.melmevik.oneconfig.bootstrap;

@SuppressWarnings("unused")
public class OneConfigBootstrap {

}
