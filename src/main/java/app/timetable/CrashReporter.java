package app.timetable;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the crash of this run in a file; the next start sends it with {@link CrashReportRequest}.
 */
public final class CrashReporter {

    private static final String TAG = CrashReporter.class.getSimpleName();
    private static final String FILE_NAME = "crashreport.json";

    private final File file;

    public CrashReporter(Context context) {
        this.file = new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Writes the crash; a crash not yet sent is replaced by the newer one.
     */
    public void record(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        CrashReport report = new CrashReport(System.currentTimeMillis(), thread.getName(), trace.toString());

        try (OutputStream out = new FileOutputStream(file)) {
            out.write(JsonConverter.getConverter().toJson(report).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Sends the recorded crash, if any, and deletes it once the server took it. Blocks: call off the main thread.
     *
     * @return true if a report was sent
     */
    public boolean sendPending() {
        if (!file.exists()) {
            return false;
        }
        try {
            byte[] data;
            try (InputStream in = new FileInputStream(file)) {
                data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            }
            CrashReport report = JsonConverter.getConverter().fromJson(new String(data, StandardCharsets.UTF_8), CrashReport.class);
            CrashReportRequest request = new CrashReportRequest(report);
            request.execute();
            if (request.getError() != null) {
                Logger.error(TAG, request.getError());
                return false;
            }
            file.delete();
            return true;
        } catch (IOException | RequestException e) {
            Logger.error(TAG, e);
            return false;
        }
    }
}
