/*
 * Builds a plain-text share link from an image id and an optional mode name, then opens the system
 * chooser for ACTION_SEND.
 */
package app.support

import android.app.Activity
import android.content.Intent

object ShareHelper {
    fun shareImage(context: Activity, imgId: String, modeName: String?) {
        // "npack12/3" splits to "npack12", loses "npack" and parses as 12; a segment that is not
        // numeric after that throws NumberFormatException.
        val id = imgId.split("/")[0].replace("npack", "").toInt()
        // A null modeName falls back to "blitz".
        val api_url = "https://share.example/and/$id-${modeName ?: "blitz"}"

        val share = Intent(Intent.ACTION_SEND)
        share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        share.putExtra(Intent.EXTRA_TEXT, api_url)
        share.type = "text/plain"
        context.startActivity(Intent.createChooser(share, "Share via..."))
    }

}
