// Stand-in for the process listing library (com.superuser.processmanager, not served by any
// registry): lists this machine's running processes from /proc. Each Process carries the owner as
// an Android user name (a, e.g. "u0_a57" for an app) and the process name (p, its command line's
// first word, e.g. "com.example:push").
package com.superuser.processmanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ProcessManager {
    private static final String APP_USER_REGEX = "u\\d+_a\\d+";

    private ProcessManager() {
    }

    public static final class Process {
        /** The owner, as Android names users. */
        public String a;
        /** The process name. */
        public String p;
    }

    /** The pattern of the user names that installed apps run as. */
    public static String b() {
        return APP_USER_REGEX;
    }

    /** The running processes whose owner and name can be read. */
    public static List<Process> a() {
        List<Process> list = new ArrayList<>();
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null) {
            return list;
        }
        for (File dir : dirs) {
            if (!dir.getName().matches("\\d+")) {
                continue;
            }
            String name = readCmdline(new File(dir, "cmdline"));
            int uid = readUid(new File(dir, "status"));
            if (name == null || name.isEmpty() || uid < 0) {
                continue;
            }
            Process process = new Process();
            process.a = userName(uid);
            process.p = name;
            list.add(process);
        }
        return list;
    }

    private static String userName(int uid) {
        int appId = uid % 100000;
        if (appId >= 10000) {
            return "u" + (uid / 100000) + "_a" + (appId - 10000);
        }
        return String.valueOf(uid);
    }

    private static String readCmdline(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[512];
            int n = in.read(buf);
            if (n <= 0) {
                return null;
            }
            int end = 0;
            while (end < n && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, "UTF-8").trim();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int readUid(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
            return -1;
        } catch (IOException | NumberFormatException e) {
            return -1;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
