/*
 * Android logger bound to one tag, with an optional bracketed prefix built from sub-tags. The
 * loggable threshold is probed once, in the constructor, so later changes to the tag's log setting
 * are not picked up.
 */
package logging;

import android.util.Log;

import java.util.Locale;

public final class TagLogger {

    public final int logLevel;
    public final String messagePrefix;
    public final String tag;

    public TagLogger(String tag, String... subTags) {
        // With no sub-tags the prefix is empty and messages are logged unchanged.
        this.messagePrefix = subTags.length == 0 ? "" : toMessagePrefix(subTags);
        this.tag = tag;
        // Tags longer than 23 characters are rejected when the logger is built.
        if (!(tag.length() <= 23)) {
            throw new IllegalArgumentException(String.format("tag \"%s\" is longer than the %d character maximum", new Object[]{tag, 23}));
        }
        // Lowest level the tag logs at; 8 when no level is loggable.
        int i = 2;
        while (true) {
            if (i > 7) {
                break;
            } else if (android.util.Log.isLoggable(this.tag, i)) {
                break;
            } else {
                i++;
            }
        }
        this.logLevel = i;
    }

    private static String toMessagePrefix(String[] subTags) {
        StringBuilder builder = new StringBuilder().append('[');
        // Sub-tags are joined with commas, so ("a","b") gives "[a,b] "; a length above 1 means
        // something already follows the opening bracket.
        for (final String subTag : subTags) {
            if (builder.length() > 1) {
                builder.append(",");
            }
            builder.append(subTag);
        }
        return builder.append("] ").toString();
    }

    public final void logDebug(String msg, Object... args) {
        // Debug is level 3. If the lowest loggable level is above that, the call returns before
        // any formatting work.
        if (this.logLevel > 3) {
            return;
        }
        // Formatting uses Locale.US and only runs when args are given, so a message with a literal
        // % and no args passes through unchanged.
        String message = args.length > 0 ? String.format(Locale.US, msg, args) : msg;
        String tag = this.tag;
        String message2 = this.messagePrefix.concat(message);
        Log.d(tag, message2);
    }
}
