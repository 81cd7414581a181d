package hu.ralmelia.freesafe;

public class FoldingOtp extends OtpGenerator
{
    public FoldingOtp() {
        this(new org.bouncycastle.crypto.digests.MD5Digest());
    }

    public FoldingOtp(org.bouncycastle.crypto.Digest digest) {
        super(digest);
    }

    protected void fold(byte[] currentState) {
        for (int i = 0; i < 8; ++i) {
            currentState[i] ^= currentState[i + 8];
        }
    }
}
