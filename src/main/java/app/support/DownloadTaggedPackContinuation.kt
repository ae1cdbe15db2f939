/*
 * Keeps the locals of a suspended DownloadManager.downloadTaggedPack call in fields, among them
 * the pack id, callbacks, downloaded bytes, parsed pack, current image, tag, and the attempt and
 * phase counters. When resumed, invokeSuspend stores the outcome and calls downloadTaggedPack
 * again with null for every argument and this object, so the saved fields take the place of the
 * arguments.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.support

import com.minotec.net.puzzleplus.managers.DownloadManager
import java.io.File
import kotlin.coroutines.jvm.internal.ContinuationImpl

class DownloadTaggedPackContinuation(
    private val manager: DownloadManager,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    lateinit var manager2: DownloadManager
    lateinit var packId: String
    lateinit var onProgress: Function1<*, *>
    lateinit var onError: Function1<*, *>
    lateinit var onDone: Function0<*>
    lateinit var data: ByteArray
    lateinit var packFile: File
    lateinit var pack: DownloadManager.PackJson
    lateinit var imageData: DownloadManager.PackJson.ImgData
    lateinit var imageFile: File
    lateinit var tag: String
    var found = false
    var index = 0
    var total = 0
    var attempt = 0
    var phase = 0
    var resumeState = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Only the sign bit is added, so whatever value the lower bits hold is kept.
        resumeState = resumeState or Int.MIN_VALUE
        return manager.downloadTaggedPack(null, null, null, null, this)
    }

}
