package com.minotec.net.puzzleplus.misc

/**
 * JSON models of the remote config entries.
 */
object RemoteConfigData {

    /** The "ad_config" entry: the ad unit id of the rewarded video. */
    class AdConfig(val rewarded_slot: String)
}
