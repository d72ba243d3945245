/*
 * Sets up logging in a temporary directory at INFO, with a level-and-message pattern. It then
 * writes through L at INFO, error and debug, reads the log file back, and checks which lines
 * reached it.
 */
package com.prirator.android.lib.capability.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ch.qos.logback.classic.Level;

/** L writes through logback into the file that initLogFramework names. */
@RunWith(RobolectricTestRunner.class)
public class Slf4jAndLogbackTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void logLinesReachTheNamedFileAtTheSetLevel() throws Exception {
    File dir = new File(tmp.getRoot(), "log_new");
    // The file comes out as dir/sdk-log.log, the path read below. The pattern's %-5level pads INFO
    // to five characters, which is why the expected line has two spaces before [NET].
    Slf4jAndLogback.initLogFramework(dir.getAbsolutePath(), "sdk-log", Level.INFO, 5,
        "%-5level %msg%n");

    L l = new L(Slf4jAndLogbackTest.class);
    l.i(LogFormat.LogModule.NET, LogFormat.Operation.HTTP_REQUEST, "url:/tm/file/upload");
    l.error(new IllegalStateException("broken pipe"));
    l.debug("below the level");

    String text = new String(Files.readAllBytes(new File(dir, "sdk-log.log").toPath()),
        StandardCharsets.UTF_8);
    assertTrue(text, text.contains("INFO  [NET][HTTP_REQUEST] url:/tm/file/upload"));
    assertTrue(text, text.contains("java.lang.IllegalStateException: broken pipe"));
    // Debug ranks below the INFO level set above, so that line must be absent.
    assertFalse(text, text.contains("below the level"));
  }
}
