/*
 * Gathers device facts and runs root, emulator, hook-framework, debugger and monkey checks, each
 * returning a boolean. The public checks are independent static calls that share no state.
 * isRooted and isEmulator combine private helpers, several of which start shell commands through
 * exec, exec2 or executeCommand and inspect what they print. Other checks read the process memory
 * map, walk a synthetic stack trace, list installed packages or test known file paths, while
 * getDeviceInfo and getUniquePsuedoID derive strings from Build fields.
 */
package com.dalvidex.safe.aed.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class SystemInfo {

    public static boolean is_contain_suspicious_object() {
        boolean isFind = false;
        try {
            Set<String> libraries = new HashSet<String>();
            // Each line of the process's own memory map describes one mapped region, and the file
            // path, when present, is the last space-separated field.
            String mapsFilename = "/proc/" + android.os.Process.myPid() + "/maps";
            BufferedReader reader = new BufferedReader(new FileReader(mapsFilename));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Only mapped .so and .jar files are collected, and the set removes the repeats
                // that arise when one file is mapped as several regions.
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    int n = line.lastIndexOf(" ");
                    libraries.add(line.substring(n + 1));
                }
            }
            // Every library is tested against both names without stopping early, and isFind stays
            // true once any one matches.
            for (String library : libraries) {
                if (library.contains("com.saurik.substrate")) {
                    Log.wtf("HookDetection", "Substrate shared object found: " + library);
                    isFind = true;
                }
                if (library.contains("XposedBridge.jar")) {
                    Log.wtf("HookDetection", "Xposed JAR found: " + library);
                    isFind = true;

                }
            }
            reader.close();
        } catch (Exception e) {
            // A read failure is logged, and the method returns whatever was found before it.
            Log.wtf("HookDetection", e.toString());
        }
        
        return isFind;
    }

    public static boolean is_contain_dubious_method() {
        boolean isFind = false;
        try {
            // Throwing and catching here only serves to obtain the current call stack as
            // StackTraceElements.
            throw new Exception("blah");
        } catch (Exception e) {
            int zygoteInitCount = 0;
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                if (stackTraceElement.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                    zygoteInitCount++;
                    // Two ZygoteInit frames on one stack count as a detection; any further frames
                    // leave the result true.
                    if (zygoteInitCount == 2) {
                        Log.wtf("HookDetection", "Substrate is active on the device.");
                        isFind = true;
                    }
                }

                // Each frame test below is independent of the ZygoteInit count and of the others,
                // and any single match sets the flag.
                if (stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2")
                        && stackTraceElement.getMethodName().equals("invoked")) {
                    Log.wtf("HookDetection", "A method on the stack trace has been hooked using Substrate.");
                    isFind = true;
                }
                
                if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge")
                        && stackTraceElement.getMethodName().equals("main")) {
                    Log.wtf("HookDetection", "Xposed is active on the device.");
                    isFind = true;
                }
                if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge")
                        && stackTraceElement.getMethodName().equals("handleHookedMethod")) {
                    Log.wtf("HookDetection", "A method on the stack trace has been hooked using Xposed.");
                    isFind = true;
                }
            }
            return isFind;
        }
    }

    public static boolean isCorrelation_xposed(Activity activity) {
        boolean isCorrelationXposed = false;
        // Every installed application is scanned, and either package name sets the flag while the
        // rest of the list is still walked.
        for (ApplicationInfo app : activity.getPackageManager().getInstalledApplications(0x00000080)) {
            if (app.packageName.equals("de.robv.android.xposed.installer"))
                isCorrelationXposed = true;
            if (app.packageName.equals("com.saurik.substrate"))
                isCorrelationXposed = true;
        }
        return isCorrelationXposed;
    }

    public static String getDeviceInfo() {
        // Build fields are stored under their own names and serialised to a JSON string; a failing
        // put keeps the keys written before it.
        JSONObject deviceInforJson = new JSONObject();
        try {
            deviceInforJson.put("SERIAL", Build.SERIAL);
            deviceInforJson.put("BOARD", Build.BOARD);
            deviceInforJson.put("BRAND", Build.BRAND);
            deviceInforJson.put("CPU_ABI", Build.CPU_ABI);
            deviceInforJson.put("DEVICE", Build.DEVICE);
            deviceInforJson.put("DISPLAY", Build.DISPLAY);
            deviceInforJson.put("HOST", Build.HOST);
            deviceInforJson.put("ID", Build.ID);
            deviceInforJson.put("MANUFACTURER", Build.MANUFACTURER);
            deviceInforJson.put("MODEL", Build.MODEL);
            deviceInforJson.put("PRODUCT", Build.PRODUCT);
            deviceInforJson.put("TAGS", Build.TAGS);
            deviceInforJson.put("TYPE", Build.TYPE);
            deviceInforJson.put("USER", Build.USER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInforJson.toString();
    }

    /**
     * create a UUID for Android device
     * 
     * @return
     */
    public static String getUniquePsuedoID() {
        // "35" followed by 13 digits
        String m_szLongID = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        // This literal is kept only when reading Build.SERIAL throws; a successful read replaces
        // it with whatever value the field holds.
        String m_szDevIDShort = "serial";

        try {
            m_szDevIDShort = Build.SERIAL;
        } catch (Exception e) {
        }

        // Each digit of the long part is a field length mod 10; for example, a BRAND of "google"
        // (length 6) gives 6. The UUID halves are the two strings' int hash codes widened to long,
        // so equal Build values always yield the same ID.
        return new UUID(m_szLongID.hashCode(), m_szDevIDShort.hashCode()).toString();
    }

    public static boolean isRooted() {

        // The non-short-circuit | runs all three root checks and their shell commands, even when
        // the first already reports root.
        return search_file_su() | search_process_daemonsu() | checkRootWhichSU();
    }

    public static boolean isEmulator() {

        // As in isRooted, | evaluates every emulator check instead of stopping at the first hit.
        return hasQEmuFiles() | hasEth0Interface() | hasEmulatorAdb();
    }

    public static boolean isBeingDebugged() {

        // Reports whether a Java debugger is attached at the moment of the call.
        return Debug.isDebuggerConnected();
    }

    public static boolean isUsedMonkey() {

        // True when ActivityManager reports that the UI is being driven by the monkey test tool.
        return ActivityManager.isUserAMonkey();
    }

    // -------- 辅助工具函数 --------

    private static boolean hasEth0Interface() {
        try {
            // An interface named eth0 counts as an emulator sign, and a SocketException while
            // listing interfaces counts as no match.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface interf = interfaces.nextElement();
                if (interf.getName().equals("eth0"))
                    return true;
            }
        } catch (SocketException e) {
        }
        return false;
    }

    private static boolean hasEmulatorAdb() {
        try {
            // Any exception from FindDebugger is logged and treated as no match.
            return FindDebugger.hasAdbInEmulator();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasQEmuFiles() {
        String[] paths = { "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props" };
        // The first of these paths that exists is enough to report an emulator.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean search_file_su() {
        String[] pathes = { "/system/xbin/", "/system/bin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/", "/dev/", };
        try {
            // Paths are tried in order, and the first su file that exists decides the result, so
            // later paths are never examined.
            for (String path : pathes) {
                path = path + "su";
                File file = new File(path);
                if (file.exists()) {
                    String[] cmds = { "ls", "-l", path };

                    String execResult = exec(cmds);
                    // Empty ls output, including from a command that could not start, means not
                    // rooted.
                    if (TextUtils.isEmpty(execResult)) {
                        return false;
                    } else {
                        // indexOf differs from lastIndexOf only when "root" occurs at least twice.
                        // Because exec joins lines with no separator, the output is searched as
                        // one string.
                        if (execResult.indexOf("root") != execResult.lastIndexOf("root")) {
                            // "root" 出现的次数多余1次，
                            // rwxrwxr-x 1 root root 24416 Jan 27 00:41 su
                            // rws--x--x 1 shell radio 24416 Jan 27 00:41 su
                            return true;
                        }
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean search_process_daemonsu() {
        ArrayList<String> execResultArray = exec2(new String[] { "ps" });
        for (String psResult : execResultArray) {
            // Each ps output line describes one process; a match needs the line to begin with root
            // and to contain the daemonsu name followed by a colon.
            if (psResult.contains(" daemonsu:") && psResult.startsWith("root")) {
                return true;
            }
        }
        return false;
    }

    // 用来检测是否root了的
    private static boolean checkRootWhichSU() {
        // Root is reported when the command could be started and printed at least one line.
        // executeCommand returns null only when exec throws.
        ArrayList<String> executeCommand = executeCommand(new String[] { "/system/xbin/" + "which", "su" });

        // A command that ran but printed nothing yields an empty list and therefore reports not
        // rooted.
        if (executeCommand != null && !executeCommand.isEmpty()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 执行命令并返回拼接后的输出
     * 
     * @param command
     * @return
     */
    private static String exec(String[] command) {
        String result = "";
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Process mProcess = null;
        try {
            mProcess = processBuilder.start();
            BufferedReader osReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
            String lineString;
            while ((lineString = osReader.readLine()) != null) {
                // Lines are appended with no separator, so multi-line output becomes one run-on
                // string.
                result += lineString;
            }
            mProcess.getInputStream().close();
            mProcess.destroy();
        } catch (Exception e) {
            // On failure the method returns the text read so far, or "" if the process never
            // started.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 执行命令并按行返回输出
     */
    private static ArrayList<String> exec2(String[] doCommand) {
        ArrayList<String> resultArray = new ArrayList<String>();
        ProcessBuilder processBuilder = new ProcessBuilder(doCommand);
        Process mProcess = null;
        try {
            mProcess = processBuilder.start();
            BufferedReader osReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
            String lineString;
            while ((lineString = osReader.readLine()) != null) {
                resultArray.add(lineString);
            }
            mProcess.getInputStream().close();
            mProcess.destroy();
        } catch (Exception e) {
            // Unlike executeCommand, this never returns null; a failure yields the lines read so
            // far, possibly none.
            e.printStackTrace();
        }
        return resultArray;
    }

    /**
     * 执行命令并按行返回输出，命令无法启动时返回 null
     * 
     * @param doCommand
     * @return
     */
    private static ArrayList<String> executeCommand(String[] doCommand) {
        ArrayList<String> resultArray = new ArrayList<String>();
        Process p = null;
        try {
            // A process that cannot be started returns null, which callers can tell apart from an
            // empty list meaning no output.
            p = Runtime.getRuntime().exec(doCommand);
        } catch (Exception e1) {
            return null;
        }
        new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
        BufferedReader osReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String str;
        try {
            // Only standard output is read, and a read error keeps the lines already collected.
            while (((str = osReader.readLine()) != null)) {
                resultArray.add(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // All three streams are closed before destroy so their handles are released even when
            // the output was not fully read.
            p.getOutputStream().close();
            p.getInputStream().close();
            p.getErrorStream().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        p.destroy();

        return resultArray;
    }
}
