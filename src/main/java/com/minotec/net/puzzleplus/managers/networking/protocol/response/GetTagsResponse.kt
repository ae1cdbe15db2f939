/*
 * Pairs each uid with a list of scored tags, and getTopTag picks the highest-scoring tag.
 */
package com.minotec.net.puzzleplus.managers.networking.protocol.response

class GetTagsResponse(val result: List<ServerTags>) : BaseResponse() {

    class ServerTags(val uid: String, val tags: List<TagData>) {

        /**
         * Walks the iterator once and replaces the current best only when a later score is
         * strictly greater, so ties keep the earlier tag; for example, scores 0.2, 0.9, 0.9 return
         * the second tag. An empty list returns null, and a single tag is returned without any
         * comparison.
         */
        fun getTopTag(): TagData? {
            val iterator = tags.iterator()
            if (iterator.hasNext()) {
                var maxValue: TagData = iterator.next()
                if (iterator.hasNext()) {
                    var max = maxValue.score
                    do {
                        val candidate: TagData = iterator.next()
                        val next = candidate.score
                        if (max.compareTo(next) < 0) {
                            max = next
                            maxValue = candidate
                        }
                    } while (iterator.hasNext())
                }
                return maxValue
            } else {
                return null
            }
        }

    }

    class TagData(
        val tag: String,
        val score: Float
    )

}
