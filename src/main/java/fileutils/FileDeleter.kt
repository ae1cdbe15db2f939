package fileutils

import org.apache.commons.io.FileUtils
import java.io.File

/** Removing a downloaded pack's folder and measuring the content folders, through commons-io. */
object FileDeleter {

    fun deleteDir(dir: File) = FileUtils.deleteDirectory(dir)

    /**
     * A missing folder counts as 0 bytes.
     */
    fun dirSize(dir: File): Long = if (dir.exists()) FileUtils.sizeOfDirectory(dir) else 0L
}
