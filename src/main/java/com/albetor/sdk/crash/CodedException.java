package com.albetor.sdk.crash;

/**
 * 自定义Exception，包含错误码
 */
public final class CodedException extends Exception {

    private static final long serialVersionUID = 4484790732239291473L;

    /**
     * Set once in the constructor; what each value means is up to the code that throws.
     */
    private final int code;

    /**
     * Construct from a exception message and a code.
     */
    public CodedException(String detailMessage, int code) {
        super(detailMessage);
        this.code = code;
    }

    /**
     * Return the code of this CodedException.
     *
     * @return the code of this CodedException.
     */
    public final int getCode() {
        return code;
    }

}
