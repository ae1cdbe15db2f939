/*
 * Sorts File objects by modification time.
 */
package app.support;

import java.io.File;
import java.util.Comparator;

// Orders files newest first.
public final class FileModifiedComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        File save1 = (File) obj;
        File save2 = (File) obj2;
        // The arguments are swapped in Long.compare to get descending order. Files whose time
        // reads as 0, such as files that do not exist, sort last.
        return Long.compare(save2.lastModified(), save1.lastModified());
    }
}
