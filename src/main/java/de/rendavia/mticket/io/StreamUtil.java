package de.rendavia.mticket.io;

import de.rendavia.mticket.common.LogCat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil
{
    private StreamUtil()
    {
    }

    /**
     * Reads the stream to its end; on a read error, what was read up to it. The stream stays open.
     */
    public static byte[] readAll(InputStream in)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            LogCat.e("StreamUtil", "readAll: " + e.getMessage());
        }
        return out.toByteArray();
    }
}
