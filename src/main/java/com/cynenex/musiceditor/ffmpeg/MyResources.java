package com.cynenex.musiceditor.ffmpeg;

/**
 * Paths of the job servicestart is running, set when it starts a worker.
 */
public class MyResources {
    /** Input of the running job (may be null for jobs with several inputs). */
    public static String strInputPath;
    /** Output file of the running job. */
    public static String strOutputPath;
}
