/*
 * Computes an eight-byte one-time password. It hashes the lowercased seed followed by the
 * password, then rehashes the first eight bytes for the given number of rounds. After every hash,
 * the subclass's fold step mixes the digest before its first eight bytes are reused. toHex renders
 * such a result as four space-separated groups of four hex digits.
 */
package hu.ralmelia.freesafe;

import org.bouncycastle.crypto.Digest;

public abstract class OtpGenerator
{
    private static final char[] HEX_DIGITS;

    static {
        HEX_DIGITS = new char[] {
          '0', '1', '2', '3',
          '4', '5', '6', '7',
          '8', '9', 'A', 'B',
          'C', 'D', 'E', 'F'
          };
    }

    private Digest digest;
    private byte[] state;

    protected OtpGenerator(Digest digest) {
        this.digest = digest;
        this.state = new byte[digest.getDigestSize()];
    }

    /**
     * Each call resets the digest, overwrites state and returns a fresh copy of the first eight
     * bytes, so later calls do not change a result already returned. With rounds 0 the result is
     * the folded initial hash, and any value below 1 behaves the same way.
     */
    public byte[] generate(String seed, String password, int rounds) {
        digest.reset();

        StringBuffer buff = new StringBuffer(seed.length() + password.length());
        buff.append(seed.toLowerCase());
        buff.append(password);
        // getBytes uses the platform default encoding, so seeds or passwords with non-ASCII
        // characters hash according to that encoding.
        byte[] init = buff.toString().getBytes();

        digest.update(init, 0, init.length);
        digest.doFinal(this.state, 0);

        fold(this.state);
        for (int round = 0; round < rounds; ++round) {
            digest.update(this.state, 0, 8);
            digest.doFinal(this.state, 0);
            fold(this.state);
        }
        byte[] ret = new byte[8];
        System.arraycopy(this.state, 0, ret, 0, 8);
        return ret;
    }

    public static String toHex(byte[] data) {
        int b;
        int p;
        StringBuffer result = new StringBuffer(8 * 2 + 3);
        // Only data[0] to data[7] are read. After each byte, p is the count of hex digits written
        // so far. A space follows digits 4, 8 and 12 but not 16, so eight bytes give 19
        // characters, such as 0123 4567 89AB CDEF, which matches the buffer capacity.
        for (p = 2, b = 0; b < 8; ++b, p+=2) {
            // Masking with 0x0f after the shift drops the sign bits that int promotion adds to
            // negative bytes; for example, byte 0xF3 gives index 15 and then 3.
            result.append(HEX_DIGITS[(data[b] >> 4) & 0x0f]);
            result.append(HEX_DIGITS[data[b] & 0x0f]);
            if ((p % 4) == 0 && p < 16) {
                result.append(' ');
            }
        }
        return result.toString();
    }

    protected abstract void fold(byte[] currentState);
}
