/*
 * Two static pass-throughs: one reads the minimum volume of stream type 3 from an AudioManager,
 * and the other marks a JobInfo builder as important while in the foreground.
 */
package app.log;

import android.app.job.JobInfo;
import android.media.AudioManager;

public final class AudioVolumeHelper {
    public static int getMinMusicVolume(AudioManager audioManager) {
        return audioManager.getStreamMinVolume(3);
    }

    public static void setImportantWhileForeground(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }
}
