/*
 * Renders a throwable as the text printStackTrace prints, captured through a PrintWriter over a
 * StringWriter; null gives an empty string.
 */
package com.pelsabex.yiwifi.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class StackTraceUtils {
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        String ret = tr.getStackTrace().toString();
        try {
            Writer info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            tr.printStackTrace(printWriter);
            // Flushing before reading the writer makes sure all printed text is in the buffer.
            printWriter.flush();
            info.flush();
            ret = info.toString();
            printWriter.close();
            info.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return ret;
    }
}
