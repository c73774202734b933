/*
 * Stand-in for the native ffmpeg engine that the app was built against (not served by any
 * registry). It hands the same arguments to the machine's ffmpeg program (Debian's package) and
 * answers whether that run exited with 0. The program path can be changed with the system
 * property "videokit.ffmpeg".
 */
package com.appzcloud.ffmpeg;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Videokit {
    private static Videokit instance;

    public static synchronized Videokit getInstance() {
        if (instance == null) {
            instance = new Videokit();
        }
        return instance;
    }

    /** Runs ffmpeg with the given arguments (without the program name); true when it exits with 0. */
    public boolean process(String[] args) {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("videokit.ffmpeg", "ffmpeg"));
        command.add("-nostdin");
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            InputStream output = process.getInputStream();
            byte[] buffer = new byte[8192];
            StringBuilder tail = new StringBuilder();
            int read;
            while ((read = output.read(buffer)) > 0) {
                tail.append(new String(buffer, 0, read));
                if (tail.length() > 4000) {
                    tail.delete(0, tail.length() - 4000);
                }
            }
            int code = process.waitFor();
            if (code != 0) {
                Log.e("Videokit", "ffmpeg exited with " + code + ": " + tail);
            }
            return code == 0;
        } catch (Exception e) {
            Log.e("Videokit", "ffmpeg could not run", e);
            return false;
        }
    }
}
