/*
 * Wraps android.util.Log for one tag and puts a bracketed list, built from the constructor's extra
 * arguments, before every message. Format arguments are applied with String.format in Locale.US.
 * The constructor calls Log.isLoggable once to find the lowest enabled priority. Only verbose and
 * debug check that cached threshold; info, warn and error always write.
 */
package com.google.android.gms.common.logging;

import android.util.Log;

import com.google.android.gms.common.internal.TaggedLogger;

import java.util.Locale;

public final class Logger {
    public final String tag;
    private final String prefix;
    private final TaggedLogger delegate;
    /**
     * Threshold cached by the constructor. It is 8 when no priority from 2 to 7 is loggable, which
     * makes isLoggable false for every standard priority.
     */
    private final int level;

    private Logger(String tag, String prefix) {
        this.prefix = prefix;
        this.tag = tag;
        this.delegate = new TaggedLogger(tag);
        int level = Log.VERBOSE;

        // Lowest priority from VERBOSE (2) up to ASSERT (7) that is loggable for this tag.
        while (Log.ASSERT >= level && !Log.isLoggable(this.tag, level)) {
            ++level;
        }

        this.level = level;
    }

    public Logger(String tag, String... parts) {
        this(tag, buildPrefix(parts));
    }

    // Builds a "[a,b] " prefix from the given parts, or an empty prefix if there are none.
    private static String buildPrefix(String[] parts) {
        String prefix;
        if(parts.length == 0) {
            prefix = "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for(int i = 0; i < parts.length; ++i) {
                String part = parts[i];
                // The builder holds only '[' until the first part is added, so a comma goes before
                // every part except the first; for example {"a","b"} gives "[a,b] ".
                if(sb.length() > 1) {
                    sb.append(",");
                }

                sb.append(part);
            }
            sb.append(']').append(' ');
            prefix = sb.toString();
        }

        return prefix;
    }

    /**
     * True when the requested priority is at or above the cached threshold; for example a
     * threshold of 4 rejects verbose (2) and debug (3).
     */
    private boolean isLoggable(int level) {
        return this.level <= level;
    }

    public final void error(String message, Throwable exception, Object ... objects) {
        Log.e(this.tag, this.formatMessage(message, objects), exception);
    }

    public final void verbose(String message, Object ... objects) {
        if(this.isLoggable(Log.VERBOSE)) {
            Log.v(this.tag, this.formatMessage(message, objects));
        }

    }

    public final void debug(String message, Object ... objects) {
        if(this.isLoggable(Log.DEBUG)) {
            Log.d(this.tag, this.formatMessage(message, objects));
        }

    }

    public final void info(String message, Object ... objects) {
        Log.i(this.tag, this.formatMessage(message, objects));
    }

    public final void warn(String message, Object ... objects) {
        Log.w(this.tag, this.formatMessage(message, objects));
    }

    public final String formatMessage(String message, Object ... objects) {
        // With no format arguments the message is used unchanged, so a literal '%' in it never
        // reaches String.format.
        if(objects != null && objects.length > 0) {
            message = String.format(Locale.US, message, objects);
        }

        return this.prefix.concat(message);
    }
}
