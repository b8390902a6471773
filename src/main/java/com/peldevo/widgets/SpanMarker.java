package com.peldevo.widgets;

/**
 * Declares no members and is used only as a type tag.
 */
public interface SpanMarker {
}
