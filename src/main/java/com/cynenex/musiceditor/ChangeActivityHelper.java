package com.cynenex.musiceditor;

import android.app.Activity;
import android.content.Intent;

public class ChangeActivityHelper {
    /** Starts the activity "to" and finishes "from" when finish is true. */
    public static void changeActivity(Activity from, Class<?> to, boolean finish) {
        from.startActivity(new Intent(from, to));
        if (finish) {
            from.finish();
        }
    }
}
