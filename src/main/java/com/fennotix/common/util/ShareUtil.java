/*
 * Opens the system chooser for sending plain text, with a subject and a body, to any app that
 * handles ACTION_SEND; title is the chooser's heading.
 */
package com.fennotix.common.util;

import android.content.Context;
import android.content.Intent;

/**
 * Sharing through the system's chooser.
 */
public class ShareUtil {

    private ShareUtil() {
    }

    public static void showShareUI(Context context, String title, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
