/*
 * Decrypts a byte array laid out as a 4-byte signature, a 16-byte seed and the cipher text, and
 * returns the RC4 plaintext. It checks the signature and copies the seed and payload into their
 * own arrays. It then builds a 16-byte key by XOR-ing each little-endian 32-bit word of the seed
 * with one fixed constant, and runs the payload through the javax.crypto RC4 cipher.
 */
package com.minotec.net.puzzleplus.managers

import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object DecryptorManager {

    @JvmStatic
    fun decrypt(cipherData: ByteArray) : ByteArray {
        /*
        index:
        - 0 to 3 -> signature
        - 4 to 19 -> seed
        - 20 to cipherData.length -> cipher
         */

        val signature : ByteArray = ByteArray(4); //0 to 3 signature
        val seed: ByteArray = ByteArray(16); //4 to 19 seed
        // Input shorter than 20 bytes gives a negative size here and throws
        // NegativeArraySizeException before the signature is checked.
        val data: ByteArray = ByteArray(cipherData.size - 20); //cipher data, starting at index 20

        var cursor = 0;

        for(i in 0 until 4) signature[i] = cipherData[cursor++];

        if(String(signature, Charsets.UTF_8) != "IMGE") throw Exception("invalid cipher signature"); //assert signature

        // cursor runs from 4 to 19 here, so cursor - 4 fills the seed from index 0.
        for(i in 4 until 20) seed[cursor - 4] = cipherData[cursor++];

        var i = 20;
        while (i < cipherData.size) {
            // cursor continues from 20, so cursor++ - 20 fills the payload from 0 while i walks
            // the same source bytes.
            data[cursor++ - 20] = cipherData[i++];
        }

        //generate rc4 key
        val seed2 = ByteBuffer.wrap(seed).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
        val seed3 = IntArray(seed2.remaining())
        seed2.get(seed3)

        val rc4Key = IntArray(4)

        for(j in 0..3) rc4Key[j] = seed3[j] xor 0x34aa55bc

        val rc4KeyBuffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)

        // The key words are written back in little-endian order, the same order used to read the
        // seed.
        for(j in 0..3) rc4KeyBuffer.putInt(rc4Key[j])

        //decrypt
        val cipher = Cipher.getInstance("RC4")
        val secretKey = SecretKeySpec(rc4KeyBuffer.array(), "RC4")
        cipher.init(Cipher.DECRYPT_MODE, secretKey)


        return cipher.doFinal(data);
    }

}
