/*
 * Checks the BCD frame codec and the run-time formatter directly, without starting the app.
 */
package com.jaltania.vat.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class BCDUtilTest {

    @Test
    public void codesValuesInBcdWithASum() {
        byte[] frame = BCDUtil.getCommandBytes(new Command(1234, 0xB0));
        // The frame holds 0xBB, 1, 1, code 0xB0, two zero bytes and then 1234 in BCD as 0x12 0x34.
        // It ends with the low byte of the sum of all earlier bytes: 0x1B3 gives 0xB3.
        assertArrayEquals(new byte[]{(byte) 0xBB, 1, 1, (byte) 0xB0, 0, 0, 0x12, 0x34, (byte) 0xB3}, frame);
    }

    @Test
    public void readsBackSeveralCommandsOfOneFrame() {
        byte[] frame = BCDUtil.getCommandBytes(new Command(99999999, 184), new Command(1, 185));
        // Two commands share one SET frame, and the eight BCD digits carry the largest value,
        // 99999999.
        assertEquals(BCDUtil.SET, BCDUtil.kind(frame));
        List<Command> commands = BCDUtil.parse(frame);
        assertEquals(99999999, commands.get(0).getValue());
        assertEquals(184, commands.get(0).getCode());
        assertEquals(185, commands.get(1).getCode());
        assertEquals(BCDUtil.QUERY, BCDUtil.kind(BCDUtil.query(0xB2)));
    }

    @Test
    public void tellsTextAndDamagedFramesFromFrames() {
        byte[] frame = BCDUtil.query(0xB2);
        // Changing one byte breaks the sum, so kind returns -1, just as it does for a text record.
        frame[4]++;
        assertEquals(-1, BCDUtil.kind(frame));
        assertEquals(-1, BCDUtil.kind("VAT=1,1000,1250".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void hoursDoNotWrap() {
        // 92574 s is 25 h 42 min 54 s; hours run past 24 without wrapping.
        assertEquals("25:42:54", TimeFormat.secToLong(92574));
        assertEquals("00:01:05", TimeFormat.secToLong(65));
    }
}
