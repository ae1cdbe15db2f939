/*
 * Models a list of notifications. Each Notification holds a type string and a raw JSON data
 * string. getDataParsed maps the type to one of the NotificationData subclasses and parses data
 * into it with JsonCodec. The subclasses also fix the historical flag passed to the base class.
 * getLatestUpdate scans the list for the largest updated_at value.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

import json.JsonCodec

class GetNotificationListResponse : BaseResponse() {

    class Notification {

        companion object {
            const val TYPE_WIN_CARD = "win_card"
            const val TYPE_WIN_BLITZ = "win_blitz"
            const val TYPE_BONUS = "bonus"
            const val TYPE_BONUS_REWARD = "bonus_reward"
            const val TYPE_NEW_BLITZ = "newblitz"
            const val TYPE_END_BLITZ = "endblitz"
            const val TYPE_NEW_PACK = "newpack"
        }

        val id: Long = -1
        val updated_at: Long = -1
        val type: String = ""
        val data: String = ""
        var viewed: Boolean = false
        var age: Long = 0; private set

        /**
         * A new JsonCodec is made on every call. Any type outside the seven constants returns
         * null, and any parse failure is left to JsonCodec.
         */
        fun getDataParsed(): NotificationData? {
            val json = JsonCodec()
            when (type) {
                TYPE_WIN_CARD -> return json.parse(WinGCardData::class.java, data)
                TYPE_WIN_BLITZ -> return json.parse(WinBlitzData::class.java, data)
                TYPE_BONUS -> return json.parse(BonusData::class.java, data)
                TYPE_BONUS_REWARD -> return json.parse(BonusRewardData::class.java, data)
                TYPE_NEW_BLITZ -> return json.parse(NewBlitzData::class.java, data)
                TYPE_END_BLITZ -> return json.parse(EndBlitzData::class.java, data)
                TYPE_NEW_PACK -> return json.parse(NewPackData::class.java, data)
                else -> return null
            }
        }

    }

    /**
     * historical defaults to true; of the subclasses shown, only BonusData passes false.
     */
    open class NotificationData(val historical: Boolean = true) {

    }

    class BonusRewardData : NotificationData() {
        var give: DailyBonusResponse.Bonus.Give? = null; private set
    }

    /**
     * This is the class picked for TYPE_WIN_CARD.
     */
    class WinGCardData : NotificationData() {
        val nominal: String = ""
    }

    class BonusData : NotificationData(false) {
        var bonus: DailyBonusResponse.Bonus? = null; private set
    }

    class WinBlitzData : NotificationData() {
        var place: Int = 0; private set
        var total_players: Int = 0; private set
        var reward_bfb: Int = 0; private set
    }

    class NewBlitzData : NotificationData() {
        var blitz_data: GetBlitzResponse.BlitzData? = null; private set
        var next_card: String? = null; private set
    }

    class EndBlitzData : NotificationData() {
        var blitz_data: GetBlitzResponse.BlitzData? = null; private set
    }

    class NewPackData : NotificationData() {
        var pack: DailyPackResponse.DailyPack? = null; private set
    }

    lateinit var notifications: List<Notification>

    fun getLatestUpdate(): Long {
        var lastUpdate = -1L
        // Without the isInitialized check, calling this before notifications is assigned would
        // throw UninitializedPropertyAccessException.
        if (::notifications.isInitialized) {
            notifications.forEach { notification->
                if (notification.updated_at > lastUpdate) lastUpdate = notification.updated_at
            }
        }
        // For example, updated_at values 5, 9 and 7 return 9, while an empty or unset list returns
        // -1.
        return lastUpdate
    }

}
