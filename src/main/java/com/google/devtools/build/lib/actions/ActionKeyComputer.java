package com.google.devtools.build.lib.actions;

/**
 * The base of every action; it computes the key that tells whether an action must run again.
 */
public abstract class ActionKeyComputer {
}
