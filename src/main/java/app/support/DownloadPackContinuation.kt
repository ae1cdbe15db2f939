/*
 * Keeps the locals of a suspended DownloadManager.downloadPack call in fields, such as the pack
 * id, callbacks, downloaded bytes, pack file, image iterator and counters, so the call can
 * continue from where it stopped. On resumption invokeSuspend records the outcome and re-enters
 * downloadPack with null for every argument and this object, so these saved fields stand in for
 * the arguments.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.support

import com.minotec.net.puzzleplus.managers.DownloadManager
import java.io.File
import kotlin.coroutines.jvm.internal.ContinuationImpl

class DownloadPackContinuation(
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
    lateinit var imageIterator: Iterator<*>
    lateinit var imageData: DownloadManager.PackJson.ImgData
    lateinit var imageFile: File
    var found = false
    var index = 0
    var count = 0
    var resumeState = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // OR with Int.MIN_VALUE sets only the sign bit and keeps the lower bits, so a value of 2
        // becomes 0x80000002.
        resumeState = resumeState or Int.MIN_VALUE
        return manager.downloadPack(null, null, null, null, this)
    }

}
