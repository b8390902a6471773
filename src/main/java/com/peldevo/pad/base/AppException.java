/*
 * Exception that carries a code string alongside its detail text; the detail is passed to the
 * superclass and is also what getMessage returns.
 */
package com.peldevo.pad.base;

public final class AppException extends BaseException {
    private String code;
    private String detail;

    public AppException(String code, String detail) {
        super(detail);
        this.code = code;
        this.detail = detail;
    }

    public String getCode() {
        return this.code;
    }

    public String getDetail() {
        return this.detail;
    }

    @Override
    public String getMessage() {
        return this.detail;
    }
}
