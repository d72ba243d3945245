package com.dalvidex.safe.aed.tool;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;

/** The emulator check sees a socket listening on adb's port 5555. */
public class FindDebuggerTest {

  @Test
  public void listenerOnAdbPortCounts() throws Exception {
    ServerSocket listener = null;
    try {
      listener = new ServerSocket(5555, 1, InetAddress.getByName("127.0.0.1"));
    } catch (BindException e) {
      // Something already listens there, which the check must see as well.
    }
    try {
      assertTrue(FindDebugger.hasAdbInEmulator());
    } finally {
      if (listener != null) {
        listener.close();
      }
    }
  }
}
