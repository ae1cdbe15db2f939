/*
 * Checks DecryptorManager.decrypt against data that encrypt builds in memory with a fixed seed, so
 * no sample files are needed. A round trip must return the original bytes, and a wrong signature
 * must throw with the message shown.
 */
package com.minotec.net.puzzleplus.managers

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class DecryptorManagerTest {

    /** An image.enc file: "IMGE", a 16-byte seed, then the image under RC4 keyed by the seed. */
    private fun encrypt(plain: ByteArray, signature: String = "IMGE"): ByteArray {
        val seed = ByteArray(16) { (it * 37 + 11).toByte() }
        // The RC4 key is the seed read as four little-endian ints, each XORed with the same
        // constant and written back little-endian.
        val seedInts = ByteBuffer.wrap(seed).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
        val key = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
        repeat(4) { key.putInt(seedInts.get() xor 0x34aa55bc) }
        val cipher = Cipher.getInstance("RC4")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.array(), "RC4"))
        return signature.toByteArray() + seed + cipher.doFinal(plain)
    }

    @Test
    fun packImageDecryptsToItsOriginalBytes() {
        // The 5000 bytes repeat every 251 bytes, so any decrypt error shows up as a mismatch
        // across the whole array.
        val image = ByteArray(5000) { (it % 251).toByte() }
        assertArrayEquals(image, DecryptorManager.decrypt(encrypt(image)))
    }

    @Test
    fun wrongSignatureIsRefused() {
        // "JPEG" has the same four-byte length as "IMGE", so only the signature differs from a
        // valid file.
        val e = assertThrows(Exception::class.java) { DecryptorManager.decrypt(encrypt(ByteArray(10), "JPEG")) }
        assert(e.message == "invalid cipher signature")
    }
}
