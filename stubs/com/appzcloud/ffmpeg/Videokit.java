/*
 * Stand-in for the native ffmpeg engine that the app was built against (not served by any
 * registry). It hands the same arguments to the machine's ffmpeg program (Debian's package) and
 * answers whether that run exited with 0. The program path can be changed with the system
 * property "videokit.ffmpeg". Interrupting the calling thread ends the run, as killing the
 * worker's process ends the native engine on a device.
 */
package com.appzcloud.ffmpeg;

import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        File log = null;
        Process process = null;
        try {
            log = File.createTempFile("videokit", ".log");
            process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
            int code = process.waitFor();
            if (code != 0) {
                String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
                Log.e("Videokit", "ffmpeg exited with " + code + ": "
                        + output.substring(Math.max(0, output.length() - 4000)));
            }
            return code == 0;
        } catch (InterruptedException e) {
            // Ends the run and waits until ffmpeg has gone, so it writes nothing afterwards.
            process.destroyForcibly();
            while (process.isAlive()) {
                try {
                    process.waitFor();
                } catch (InterruptedException again) {
                    // Keeps waiting; the interrupt is restored below.
                }
            }
            Thread.currentThread().interrupt();
            return false;
        } catch (Exception e) {
            Log.e("Videokit", "ffmpeg could not run", e);
            return false;
        } finally {
            if (log != null) {
                log.delete();
            }
        }
    }
}
