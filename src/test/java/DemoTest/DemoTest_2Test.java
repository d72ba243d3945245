/*
 * Checks that DemoTest_2.main prints the numbers 20 down to 1, one per line. It captures standard
 * output while main runs and compares it with the same sequence built here.
 */
package DemoTest;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DemoTest_2Test {
    @Test
    public void printsTwentyDownToOne() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on so each println reaches the buffer before it is read. The finally block
        // puts the real stream back even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            DemoTest_2.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        StringBuilder expected = new StringBuilder();
        for (int i = 20; i >= 1; i--) {
            expected.append(i).append(System.lineSeparator());
        }
        assertEquals(expected.toString(), buf.toString());
    }
}
