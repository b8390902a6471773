/*
 * Three screen size categories: XLARGE, LARGE and NORMAL.
 */
package com.peldevo.pad.base;

public enum ScreenSize {
    XLARGE, LARGE, NORMAL
}
