/*
 * Stand-in for the JDK's old sun.misc.BASE64Encoder, which Java 9 removed. Put into the module
 * jdk.unsupported with --patch-module at compile, test and run time; only encodeBuffer, the one
 * member the program calls, hands on to java.util.Base64's MIME encoder.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    /** Lines of 76 characters, each line ended by a line break, the last one included. */
    public String encodeBuffer(byte[] buf) {
        if (buf.length == 0) {
            return "";
        }
        // Lines always end with "\n", where the JDK class used the platform line separator.
        return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(buf) + "\n";
    }
}
