/*
 * Checks the two rules that the user-level tests rest on. SafeCipher must seal data that only the
 * same password opens. The folding OTP classes must give RFC 2289's MD5 and SHA1 values.
 */
package hu.ralmelia.freesafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.junit.Test;

/** The rules that FreeSafe rests on: the safe's cipher and RFC 2289's one-time passwords. */
public class RulesTest
{
    @Test
    public void cipherOpensWithItsPasswordOnly() throws Exception {
        byte[] data = "mail joe hunter2".getBytes();
        byte[] sealed = new SafeCipher("secret").encrypt(data);
        // Only the first data.length bytes are compared, so anything the decrypted array holds
        // past the data is ignored.
        assertArrayEquals(data, Arrays.copyOf(new SafeCipher("secret").decrypt(sealed), data.length));
        try {
            // A wrong password must fail with InvalidCipherTextException; any other exception
            // fails the test.
            new SafeCipher("guess").decrypt(sealed);
            fail("another password opened the safe");
        } catch (InvalidCipherTextException expected) {
        }
    }

    @Test
    public void foldingOtpsGiveRfc2289Md5AndSha1Values() {
        String[] md5 = {"9E87 6134 D904 99DD", "7965 E054 36F5 029F", "50FE 1962 C496 5880"};
        String[] sha1 = {"BB9E 6AE1 979D 8FF4", "63D9 3663 9734 385B", "87FE C776 8B73 CCF9"};
        // Each count is checked for both hashes with the same seed and passphrase; FoldingOtp
        // built with no argument gives the MD5 values.
        int[] counts = {0, 1, 99};
        for (int i = 0; i < counts.length; ++i) {
            assertEquals(md5[i], OtpGenerator.toHex(new FoldingOtp().generate("TeSt", "This is a test.", counts[i])));
            assertEquals(sha1[i], OtpGenerator.toHex(new Sha1FoldingOtp().generate("TeSt", "This is a test.", counts[i])));
        }
    }
}
