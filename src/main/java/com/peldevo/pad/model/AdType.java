/*
 * Ad kinds, each with a wire name and an int value. parseAdTypeByName maps a name back to its
 * constant and turns a null, empty or unknown name into NULL, and toString returns the wire name.
 */
package com.peldevo.pad.model;

public enum AdType {

    NULL("null", -1), PELDEVO("xgself", 5), BLEND("blend", 99);

    public final int getValue() {
        return value;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final String toString() {
        return name;
    }

    public static AdType parseAdTypeByName(String adTypeName) {
        // Matching is exact and case-sensitive: "blend" gives BLEND, while "Blend" falls through
        // to NULL.
        if (adTypeName == null || adTypeName.equals("")) {
            return NULL;
        }
        if (adTypeName.equals("xgself")) {
            return PELDEVO;
        }
        if (adTypeName.equals("blend")) {
            return BLEND;
        } else {
            return NULL;
        }
    }

    private AdType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    private final String name;
    /**
     * value is public and also returned by getValue.
     */
    public final int value;

}
