package com.dalvidex.safe.aed.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FindDebugger {

    /**
     * Emulators run adbd on TCP port 5555 (hex 15B3). Returns true when /proc/net/tcp or
     * /proc/net/tcp6 lists a socket listening (state 0A) on that port.
     */
    public static boolean hasAdbInEmulator() throws Exception {
        return hasListenerOnAdbPort(new File("/proc/net/tcp")) || hasListenerOnAdbPort(new File("/proc/net/tcp6"));
    }

    private static boolean hasListenerOnAdbPort(File table) throws Exception {
        if (!table.exists()) {
            return false;
        }
        BufferedReader reader = new BufferedReader(new FileReader(table));
        try {
            // The first line is the column header.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length > 3 && fields[1].endsWith(":15B3") && "0A".equals(fields[3])) {
                    return true;
                }
            }
        } finally {
            reader.close();
        }
        return false;
    }
}
