/*
 * Computes the MD5 digest of a string's bytes, taken in the platform default charset, and returns
 * it as lowercase hex with two characters per byte, so the result is always 32 characters.
 */
package app.core.data;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash utility.
 */
public class HashUtil {


        /**
         * Get md5 hash of string
         *
         * @throws NoSuchAlgorithmException
         */
        public static String md5(String src)
                throws NoSuchAlgorithmException {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(src.getBytes());
            StringBuffer md5Buff = new StringBuffer();
            byte srcBuff[] = md5.digest();
            // convert hash into ordinary string
            int v;
            for (int i = 0; i < srcBuff.length; i++) {
                v = srcBuff[i];
                // Java bytes are signed, so -1 becomes 255. Values below 16 get a leading zero, so
                // 10 gives "0a" rather than "a".
                if (v < 0) v += 256;
                if (v < 16) md5Buff.append("0");
                md5Buff.append(Integer.toHexString(v));
            }
            return md5Buff.toString();
        }


}
