// Stand-in for the Hotwire mod's API (another mod, not served; see README "Stand-ins"): why a change is as it is.
package dev.moon.hotwire.api;

public enum Reason { NONE, NEEDS_RESTART, FAULTS }
