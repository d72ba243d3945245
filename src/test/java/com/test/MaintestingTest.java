package com.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MaintestingTest {
    /** The long cut across the two buffers is rejoined and decoded once, and only then printed. */
    @Test
    public void printsTheRejoinedLong() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Maintesting.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("tmp=-9999" + System.lineSeparator(), buf.toString());
    }
}
