package com.jaltania.vat.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The meter link's frame, for both directions: 0xBB, the kind (set, query or report), the
 * number of entries, each entry as its code and its value in four BCD bytes (eight decimal
 * digits, most significant first), then the low byte of the sum of all bytes before it.
 * The meter's full record is not a frame: it comes as text, "name=address,...".
 */
public class BCDUtil {
    public static final int HEAD = 0xBB;
    public static final int SET = 1, QUERY = 2, REPORT = 3;

    // Codes of settings and commands; a read-back answers under the same code.
    public static final int CLEAR_DATA = 0xA3, ZERO_CURRENT = 0xA4;
    public static final int PRESET = 0xB0, VOL_FINE = 0xB2, CUR_FINE = 0xB3, TEMP_FINE = 0xB4;
    public static final int RELAY = 0xD0, REMAIN = 0xD2;
    // History: the app asks from a start minute for a number of minutes; the meter answers each
    // minute with its start minute, then for every second either its voltage and its charge or
    // discharge current, or NO_DATA.
    public static final int HIS_MINUTE = 0xB8, HIS_MINUTES = 0xB9;
    public static final int HIS_VOL = 0xBA, HIS_CHARGE = 0xBB, HIS_DISCHARGE = 0xBC, HIS_NO_DATA = 0xBD;
    // Readings, reported once a second or on query. Units: 0.01 V, 0.01 A, 0.01 W, s, min,
    // temperatures in degrees Celsius + 100.
    public static final int VOL = 0xC0, CUR = 0xC1, POWER = 0xC2, DIRECTION = 0xC3, RUN_TIME = 0xC4,
            LIFE = 0xC5, RESISTANCE = 0xC6, TEMP = 0xC7, CHARGED = 0xC8, ENERGY = 0xC9, ADDRESS = 0xCA,
            MULTIPLE = 0xCB, V_MAX = 0xCC, C_MAX = 0xCD, OVER_TEMP = 0xCE, LOW_TEMP = 0xCF;
    // Asks for the full record as text.
    public static final int RECORD = 0xE0;

    public static byte[] getCommandBytes(Command... commands) {
        return frame(SET, commands);
    }

    public static byte[] query(int code) {
        return frame(QUERY, new Command(0, code));
    }

    public static byte[] frame(int kind, Command... commands) {
        byte[] bytes = new byte[4 + commands.length * 5];
        bytes[0] = (byte) HEAD;
        bytes[1] = (byte) kind;
        bytes[2] = (byte) commands.length;
        for (int i = 0; i < commands.length; i++) {
            bytes[3 + i * 5] = (byte) commands[i].getCode();
            int value = commands[i].getValue();
            for (int j = 4; j >= 1; j--) {
                bytes[3 + i * 5 + j] = (byte) (value % 10 | value / 10 % 10 << 4);
                value /= 100;
            }
        }
        bytes[bytes.length - 1] = checksum(bytes);
        return bytes;
    }

    /**
     * The frame's kind, or -1 where the bytes are no whole frame (text, a bad length or sum).
     */
    public static int kind(byte[] bytes) {
        if (bytes == null || bytes.length < 4 || (bytes[0] & 0xFF) != HEAD
                || bytes.length != 4 + (bytes[2] & 0xFF) * 5 || bytes[bytes.length - 1] != checksum(bytes)) {
            return -1;
        }
        return bytes[1];
    }

    /**
     * The entries of a frame that kind() accepts.
     */
    public static List<Command> parse(byte[] bytes) {
        List<Command> commands = new ArrayList<>();
        for (int i = 3; i < bytes.length - 1; i += 5) {
            int value = 0;
            for (int j = 1; j <= 4; j++) {
                value = value * 100 + (bytes[i + j] >> 4 & 0xF) * 10 + (bytes[i + j] & 0xF);
            }
            commands.add(new Command(value, bytes[i] & 0xFF));
        }
        return commands;
    }

    private static byte checksum(byte[] bytes) {
        int sum = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) sum;
    }
}
