/*
 * Holds small static helpers for building strings, filling maps and logging. It also serves as two
 * callbacks: a continuation that ignores its input and returns a task completed with null, and a
 * rewarded-ad listener that records the reward in RewardedAdManager's static fields.
 */
package app.support;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.internal.ads.Dw;

import com.minotec.net.puzzleplus.managers.RewardedAdManager;

import java.util.HashMap;

public final class StringFormat implements OnUserEarnedRewardListener, v2.h_2 {
    public StringFormat() {
    }

    public static String appendLong(String prefix, long value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static StringBuilder concatWithInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /**
     * Both values are stored as boxed Integers; if the two keys are equal, the second value
     * overwrites the first.
     */
    public static void putIntEntries(int firstValue, HashMap map, String firstKey, int secondValue, String secondKey) {
        map.put(firstKey, Integer.valueOf(firstValue));
        map.put(secondKey, Integer.valueOf(secondValue));
    }

    public static void logMessage(String detail, String message, String tag) {
        // String.valueOf turns a null detail into the text "null" instead of failing the concat.
        Dw.f(tag, message.concat(String.valueOf(detail)));
    }

    @Override
    public v2.i_2 f(Object response) {
        return v2.l_2.e(null);
    }

    @Override
    public void onUserEarnedReward(M1.b_2 reward) {
        L4.k_2.e(reward, "reward");
        System.out.println((Object) "~ad:rewarded");
        // Drops the stored ad reference and sets the static rewardEarned flag.
        RewardedAdManager.rewardedAd = null;
        RewardedAdManager.rewardEarned = true;
    }
}
