package hu.ralmelia.freesafe;

public class SafeCipher
{
    private org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher paddedCipher;
    private org.bouncycastle.crypto.CipherParameters key;

    public SafeCipher(String password) {
        initKey(password);
    }

    public byte[] decrypt(byte[] data) throws org.bouncycastle.crypto.InvalidCipherTextException {
        byte[] result = new byte[data.length];
        this.paddedCipher.init(false, this.key);
        int size = this.paddedCipher.processBytes(data, 0, data.length, result, 0);
        this.paddedCipher.doFinal(result, size);
        return result;
    }

    public byte[] encrypt(byte[] data) throws org.bouncycastle.crypto.InvalidCipherTextException {
        this.paddedCipher.init(true, this.key);
        byte[] result = new byte[this.paddedCipher.getOutputSize(data.length)];
        int size = this.paddedCipher.processBytes(data, 0, data.length, result, 0);
        this.paddedCipher.doFinal(result, size);
        return result;
    }

    private void initKey(String password) {
        org.bouncycastle.crypto.engines.DESedeEngine engine = new org.bouncycastle.crypto.engines.DESedeEngine();
        org.bouncycastle.crypto.generators.PKCS12ParametersGenerator generator = new org.bouncycastle.crypto.generators.PKCS12ParametersGenerator(new org.bouncycastle.crypto.digests.SHA1Digest());
        generator.init(password.getBytes(), null, 10);
        this.key = generator.generateDerivedParameters(192, engine.getBlockSize() * 8);
        org.bouncycastle.crypto.modes.CBCBlockCipher block =
            new org.bouncycastle.crypto.modes.CBCBlockCipher(engine);
        this.paddedCipher =
            new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(block);
    }
}
