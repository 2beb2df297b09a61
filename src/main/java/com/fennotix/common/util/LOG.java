/*
 * Wraps android.util.Log with a process-wide switch, so every logging method writes only while
 * IS_DEBUG is true. Each level (i, d, w, e) takes a message, an exception, or both. The combined
 * form prints the exception's toString followed by the message in brackets. Only w and e also
 * print the stack trace, one log line per frame. IS_TO_SAVE is held and exposed through isToSave
 * and setToSave, and none of the logging methods here read it.
 */
package com.fennotix.common.util;

import android.util.Log;

/**
 * <ul>
 * <li>用于代码的调试</li>
 * <li>
 * <code>LOG.i(TAG, new Exception());</code>
 * </li>
 * </ul>
 * 
 * 
 */

public class LOG
{
    /**
     * 是否打开调试模式，此变量为true则打印log
     * 默认为true，生产环境中应该设置成false
     */
    public static boolean IS_DEBUG = true;

    /**
     * 是否把log保存到文本，此值为true则保存，否则不保存
     * 默认为true
     * 
     */
    public static boolean IS_TO_SAVE = true;

    public static void i(final String CLASS, final String info)
    {
        // The flag is read on every call, so setDebug takes effect for all later log calls; it is
        // a plain static field with no synchronization.
        if (IS_DEBUG)
        {
            Log.i(CLASS, info);
        }
    }

    public static void i(final String CLASS, final Exception e)
    {
        if (IS_DEBUG)
        {
            // Only the exception's toString (class name and message) is logged; info and debug
            // levels drop the stack trace.
            Log.i(CLASS, e.toString());
        }
    }

    public static void i(final String CLASS, final String info,
            final Exception e)
    {
        if (IS_DEBUG)
        {
            // Example: info "load" with an IOException whose message is "timeout" logs
            // "java.io.IOException: timeout:  [load]".
            Log.i(CLASS, e.toString() + ":  [" + info + "]");
        }
    }

    public static void d(final String CLASS, final String info)
    {
        if (IS_DEBUG)
        {
            Log.d(CLASS, info);
        }
    }

    public static void d(final String CLASS, final Exception e)
    {
        if (IS_DEBUG)
        {
            Log.d(CLASS, e.toString());
        }
    }

    public static void d(final String CLASS, final String info,
            final Exception e)
    {
        if (IS_DEBUG)
        {
            Log.d(CLASS, e.toString() + ":  [" + info + "]");
        }
    }

    public static void w(final String CLASS, final String info)
    {
        if (IS_DEBUG)
        {
            Log.w(CLASS, info);
        }
    }

    public static void w(final String CLASS, final Exception e)
    {
        if (IS_DEBUG)
        {
            Log.w(CLASS, e.toString());
            // Each stack frame becomes its own log line, prefixed with spaces and a tab, so a long
            // trace makes one Log call per frame.
            for (StackTraceElement element : e.getStackTrace())
            {
                Log.w(CLASS, "        at\t " + element.toString());
            }
        }
    }

    public static void w(final String CLASS, final String info,
            final Exception e)
    {
        if (IS_DEBUG)
        {
            Log.w(CLASS, e.toString() + ":  [" + info + "]");

            for (StackTraceElement element : e.getStackTrace())
            {
                Log.w(CLASS, "        at\t " + element.toString());
            }

        }
    }

    public static void e(final String CLASS, final String info)
    {
        if (IS_DEBUG)
        {
            Log.e(CLASS, info);
        }
    }

    public static void e(final String CLASS, final Exception e)
    {
        if (IS_DEBUG)
        {
            Log.e(CLASS, e.toString());
            // Only this exception's own frames are printed; getStackTrace does not include the
            // frames of a cause.
            for (StackTraceElement element : e.getStackTrace())
            {
                Log.e(CLASS, "        at\t " + element.toString());
            }
        }
    }

    public static void e(final String CLASS, final String info,
            final Exception e)
    {
        if (IS_DEBUG)
        {
            Log.e(CLASS, e.toString() + ":  [" + info + "]");
            for (StackTraceElement element : e.getStackTrace())
            {
                Log.e(CLASS, "        at\t " + element.toString());
            }
        }
    }
    
    /**
     * @param isDebug the isDebug to set
     */
    public static void setDebug(boolean isDebug)
    {
        // Changing the flag affects every class that logs through LOG.
        LOG.IS_DEBUG = isDebug;
    }


    /**
     * @return the isToSave
     */
    public static boolean isToSave()
    {
        return IS_TO_SAVE;
    }


    /**
     * @param isToSave the isToSave to set
     */
    public static void setToSave(boolean isToSave)
    {
        LOG.IS_TO_SAVE = isToSave;
    }

}
