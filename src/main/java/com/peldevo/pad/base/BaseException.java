/*
 * Checked exception base that only passes its message to Exception.
 */
package com.peldevo.pad.base;

public class BaseException extends Exception {

    public BaseException(String message) {
        super(message);
    }
}
