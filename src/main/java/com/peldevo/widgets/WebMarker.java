/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.peldevo.widgets;

public interface WebMarker {
}
