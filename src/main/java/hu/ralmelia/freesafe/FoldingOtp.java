/*
 * One-time-password generator that uses MD5 by default and folds each digest by XORing its second
 * eight bytes into its first eight.
 */
package hu.ralmelia.freesafe;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;

public class FoldingOtp extends OtpGenerator
{
    public FoldingOtp() {
        this(new MD5Digest());
    }

    public FoldingOtp(Digest digest) {
        super(digest);
    }

    /**
     * This needs a digest of at least 16 bytes; MD5 produces exactly 16.
     */
    protected void fold(byte[] currentState) {
        for (int i = 0; i < 8; ++i) {
            currentState[i] ^= currentState[i + 8];
        }
    }
}
