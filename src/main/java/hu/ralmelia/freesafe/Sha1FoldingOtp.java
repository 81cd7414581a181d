package hu.ralmelia.freesafe;

import org.bouncycastle.crypto.digests.SHA1Digest;

/**
 * RFC 2289's SHA1 fold: the five words of the digest fold into two,
 * each written low byte first.
 */
public class Sha1FoldingOtp extends FoldingOtp
{
    public Sha1FoldingOtp() {
        super(new SHA1Digest());
    }

    protected void fold(byte[] currentState) {
        super.fold(currentState);
        // The fifth word, bytes 16 to 19, is XORed into the first after the parent's fold.
        for (int i = 0; i < 4; ++i) {
            currentState[i] ^= currentState[i + 16];
        }
        // Reverses the bytes within each of the first two words.
        for (int i = 0; i < 8; i += 4) {
            byte b = currentState[i];
            currentState[i] = currentState[i + 3];
            currentState[i + 3] = b;
            b = currentState[i + 1];
            currentState[i + 1] = currentState[i + 2];
            currentState[i + 2] = b;
        }
    }
}
