/*
 * Builds ACTION_SENDTO intents with a mailto: Uri and starts them through the given Context, so a
 * mail app opens with its fields already filled. One method puts a whole text file in the body.
 * One attaches a file and reports whether any app took the intent. One fills every recipient
 * field, the subject and the body with fixed values.
 */
package com.fennotix.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;

public class MailUtil {
    
    public static final String TAG = MailUtil.class.getSimpleName();
    
    /**
     * The subject is the file's name and the body is its whole content read as UTF-8. A missing
     * file throws FileNotFoundException before any activity starts. An ActivityNotFoundException
     * is not caught here and reaches the caller.
     */
    public static void sendErrorLogWithMail(Context ctx, String dstMail, String filePath) throws FileNotFoundException, IOException {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:" + dstMail));
        
        File attachmentFile = new File(filePath);
        i.putExtra(Intent.EXTRA_SUBJECT, attachmentFile.getName());
        
        FileInputStream fis = new FileInputStream(attachmentFile);
        String logInfo = StreamUtil.readString(fis, "UTF-8");
        i.putExtra(Intent.EXTRA_TEXT, logInfo);
        
        ctx.startActivity(i);
    }
    
    public static boolean sendMailWithSingleAttachment(Context ctx, String dstMail,
                                                       String subject, String filePath) {

        // Returns false only when no app handles the intent; any other exception from
        // startActivity propagates.
        boolean success = true;
        String strFormat = "dstMail: {0}, subject: {1}, filePath: {2}";
        String strInfo = MessageFormat.format(strFormat, dstMail, subject, filePath);
        LOG.d(TAG, strInfo);
        
        Uri uri = Uri.parse("mailto:" + dstMail);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body carries only the file name, e.g. "/sdcard/log/a.txt" gives "a.txt", while
        // EXTRA_STREAM carries the file itself as a file: Uri.
        i.putExtra(Intent.EXTRA_TEXT, new File(filePath).getName());
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));

        try {
            ctx.startActivity(i);
        }
        catch(ActivityNotFoundException error) {
            LOG.e(TAG, error);
            success = false;
        }
        
        return success;
    }
    
    public static void sendMailWithMultiTypeReceiver(Context ctx) {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:receiver@mail.example"));
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"to.one@mail.example", "to.two@mail.example"});
        i.putExtra(Intent.EXTRA_CC, new String[]{"copy@mail.example"});
        i.putExtra(Intent.EXTRA_BCC, new String[]{"copy@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
        i.putExtra(Intent.EXTRA_TEXT, "这是内容"); 
        ctx.startActivity(i);
    }

}
