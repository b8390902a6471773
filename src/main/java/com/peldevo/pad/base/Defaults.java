/*
 * Empty final class with no members.
 */
package com.peldevo.pad.base;

public final class Defaults {
}
