package com.jaltania.vat.util;

/**
 * One value under one code, as it travels in a frame to or from the meter.
 */
public class Command {
    private final int value;
    private final int code;

    public Command(int value, int code) {
        this.value = value;
        this.code = code;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return code;
    }
}
