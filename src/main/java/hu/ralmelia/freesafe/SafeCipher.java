package hu.ralmelia.freesafe;

public class SafeCipher
{
    private org.bouncycastle.crypto.paddings.c paddedCipher;
    private org.bouncycastle.crypto.d key;

    public SafeCipher(String password) {
        initKey(password);
    }

    public byte[] decrypt(byte[] data) throws org.bouncycastle.crypto.h {
        byte[] result = new byte[data.length];
        this.paddedCipher.a(false, this.key);
        int size = this.paddedCipher.a(data, 0, data.length, result, 0);
        this.paddedCipher.a(result, size);
        return result;
    }

    public byte[] encrypt(byte[] data) throws org.bouncycastle.crypto.h {
        this.paddedCipher.a(true, this.key);
        byte[] result = new byte[this.paddedCipher.a(data.length)];
        int size = this.paddedCipher.a(data, 0, data.length, result, 0);
        this.paddedCipher.a(result, size);
        return result;
    }

    private void initKey(String password) {
        org.bouncycastle.crypto.engines.a engine = new org.bouncycastle.crypto.engines.a();
        org.bouncycastle.crypto.generators.a generator = new org.bouncycastle.crypto.generators.a(new org.bouncycastle.crypto.digests.d());
        generator.a(password.getBytes(), null, 10);
        this.key = generator.a(192, engine.a() * 8);
        org.bouncycastle.crypto.modes.a block =
            new org.bouncycastle.crypto.modes.a(engine);
        this.paddedCipher =
            new org.bouncycastle.crypto.paddings.c(block);
    }
}
