/*
 * Encrypts and decrypts whole byte arrays with triple DES in CBC mode with padding, using a key
 * and IV derived from the password. One cipher object is kept and reinitialized before every
 * operation, so the same instance serves decryption on load and encryption on save.
 */
package hu.ralmelia.freesafe;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

public class SafeCipher
{
    private PaddedBufferedBlockCipher paddedCipher;
    private CipherParameters key;

    public SafeCipher(String password) {
        initKey(password);
    }

    public byte[] decrypt(byte[] data) throws InvalidCipherTextException {
        // Padding only adds bytes, so the ciphertext length is enough room for the plaintext.
        byte[] result = new byte[data.length];
        this.paddedCipher.init(false, this.key);
        int size = this.paddedCipher.processBytes(data, 0, data.length, result, 0);
        // With a wrong key, the padding check in doFinal normally fails and throws
        // InvalidCipherTextException, which FreeSafe reports as a wrong password.
        this.paddedCipher.doFinal(result, size);
        return result;
    }

    public byte[] encrypt(byte[] data) throws InvalidCipherTextException {
        this.paddedCipher.init(true, this.key);
        // getOutputSize includes the padding and rounds up to whole 8-byte blocks; for example, 20
        // input bytes give 24, and so do 16.
        byte[] result = new byte[this.paddedCipher.getOutputSize(data.length)];
        int size = this.paddedCipher.processBytes(data, 0, data.length, result, 0);
        this.paddedCipher.doFinal(result, size);
        return result;
    }

    private void initKey(String password) {
        DESedeEngine engine = new DESedeEngine();
        PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(new SHA1Digest());
        // The generator gets only the password bytes and an iteration count of 10. The same
        // password therefore always derives the same key and IV, and records written in one run
        // rely on that to be read in the next.
        generator.init(password.getBytes(), null, 10);
        // 192 bits gives the 24-byte triple-DES key, and 8 * 8 = 64 bits gives an IV of one cipher
        // block.
        this.key = generator.generateDerivedParameters(192, engine.getBlockSize() * 8);
        CBCBlockCipher block =
            new CBCBlockCipher(engine);
        this.paddedCipher =
            new PaddedBufferedBlockCipher(block);
    }
}
