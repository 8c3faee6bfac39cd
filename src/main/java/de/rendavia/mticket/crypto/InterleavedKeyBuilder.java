package de.rendavia.mticket.crypto;

import android.content.Context;

import de.rendavia.mticket.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * InterleavedKeyBuilder builds a key, using three primary keys (String 1, String 2, seed), that are
 * first xored and then blended with each other.
 */
public final class InterleavedKeyBuilder implements KeyBuilder {
    private static final byte[] seed = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private List<Byte> bytes = new ArrayList<>();
    private Context context;

    /**
     * Construct a new instance of InterleavedKeyBuilder with the given key data.
     * @param context context for retrieving the device ID.
     * @param key data used for building the key.
     */
    public InterleavedKeyBuilder(Context context, String key) {
        this.context = context;
        appendXored(key.getBytes());
        appendXored(DeviceInfo.getDeviceId(this.context).getBytes());
        appendXored(seed);
    }

    /**
     * Builds the key, combining all previously xored keys by alternating the next byte from the
     * front and the next byte from the back of the xored data.
     * @return generated key.
     */
    @Override
    public final byte[] build() {
        byte[] bArr = new byte[(this.bytes.size() << 1)];
        int i = 0;
        int i2 = this.bytes.size() - 1;
        int i3 = 0;
        while (i3 < bArr.length) {
            int i4 = i3 + 1;
            bArr[i3] = this.bytes.get(i).byteValue();
            i3 = i4 + 1;
            bArr[i4] = this.bytes.get(i2).byteValue();
            i++;
            i2--;
        }
        return bArr;
    }

    /**
     * Appends the given key to the xored keys, by xoring it with itself. If the key has the length
     * n, it is xored byte 0 with byte n - 1, byte 1 with byte n - 2, until byte n - 1 with byte 0 is
     * reached.
     * @param bArr key to xor.
     */
    private void appendXored(byte[] bArr) {
        int length = bArr.length - 1;
        for (byte b : bArr) {
            this.bytes.add(Byte.valueOf((byte) (b ^ bArr[length])));
            length--;
        }
    }
}
