/*
 * Builds key bytes from an HtaccessEntry by appending, in order, the mirrored XOR of the host, the
 * low byte of the port, and the mirrored XOR of the protocol and the realm, then the seed. build
 * copies the collected bytes into an array in that order. With a null entry only the seed segment
 * is collected.
 */
package de.rendavia.mticket.crypto;

import de.rendavia.mticket.model.htaccess.HtaccessEntry;

import java.util.ArrayList;
import java.util.List;

public final class XorKeyBuilder implements KeyBuilder {
    private static final byte[] seed = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private List<Byte> bytes = new ArrayList<>();

    public XorKeyBuilder(HtaccessEntry htaccessEntry) {
        if (htaccessEntry != null) {
            appendXored(htaccessEntry.getHost().getBytes());
            // The cast keeps only the low 8 bits of the port: port 443 (0x1BB) is stored as 0xBB.
            this.bytes.add(Byte.valueOf((byte) htaccessEntry.getPort()));
            appendXored(htaccessEntry.getProtocol().getBytes());
            appendXored(htaccessEntry.getRealm().getBytes());
        }
        appendXored(seed);
    }

    @Override
    public final byte[] build() {
        byte[] bArr = new byte[this.bytes.size()];
        int i = 0;
        for (Byte byteValue : this.bytes) {
            bArr[i] = byteValue.byteValue();
            i++;
        }
        return bArr;
    }

    /**
     * Byte i is XORed with byte n-1-i, so each segment reads the same forwards and backwards. For
     * "abc" the result is a^c, 0, c^a, because the middle byte of an odd-length input is XORed
     * with itself.
     */
    private void appendXored(byte[] bArr) {
        int length = bArr.length - 1;
        for (byte b : bArr) {
            this.bytes.add(Byte.valueOf((byte) (b ^ bArr[length])));
            length--;
        }
    }
}
