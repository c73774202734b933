/*
 * Handles the result broadcast of the cut and copy services, once. A failure status dismisses the
 * shared progress dialog and shows an error toast. A "copy" success stores the new file in
 * copy_path and has it scanned. Any other success scans the file, closes the open editor activity
 * and reopens the editor on the new file, choosing the wav editor or the other one by extension.
 */
package com.cynenex.musiceditor.ffmpeg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.StaticVariableClass;

public class AudioCutBroadcastRecever extends BroadcastReceiver
{
    /**
     * Gate shared by all instances: a broadcast is handled only while this is 0, and the first one
     * handled sets it to 1, so later ones are ignored until other code sets it back.
     */
    public static int count;

    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        if (count == 0) {
            count++;
            String flag = intent.getStringExtra("flag");
            String status = intent.getStringExtra("status");
            String input_path = intent.getStringExtra("input_path");
            // Extension of the result file, taken after the last dot; it decides which editor is
            // reopened.
            String extension = input_path.trim().substring(input_path.trim().lastIndexOf(".") + 1, input_path.trim().length());
            if (!status.equalsIgnoreCase("success")) {
                StaticVariableClass.progressDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.ffmpeg_error_msg), Toast.LENGTH_LONG).show();
            } else if (flag.equalsIgnoreCase("copy")) {
                try {
                    if (StaticVariableClass.progressDialog != null) {
                        StaticVariableClass.progressDialog.dismiss();
                    }
                    StaticVariableClass.copy_path = input_path;
                    StaticVariableClass.scanMediaCard(input_path);
                } catch (Exception e) {
                }
            } else {
                try {
                    StaticVariableClass.scanMediaCard(input_path);
                } catch (Exception e2) {
                }
                try {
                    if (extension.equals("wav")) {
                        // The open editor is finished before a new one is started on the result
                        // file, so the old one is not left beneath it.
                        com.cynenex.musiceditor.mewave2.RingdroidEditActivity.ring_context.finish();
                        Intent editorIntent = new Intent(context, com.cynenex.musiceditor.mewave2.RingdroidEditActivity.class);
                        editorIntent.putExtra("song_path", input_path);
                        // FLAG_ACTIVITY_NEW_TASK is needed when starting an
                        // activity from a receiver context.
                        editorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(editorIntent);
                    } else {
                        com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity.ring_context.finish();
                        Intent editorIntent = new Intent(context, com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity.class);
                        editorIntent.putExtra("song_path", input_path);
                        editorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(editorIntent);
                    }
                    StaticVariableClass.progressDialog.dismiss();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
    }
}
