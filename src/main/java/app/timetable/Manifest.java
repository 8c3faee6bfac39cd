package app.timetable;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a resource bundle: its version and its files (path, SHA-1, size), as the resource
 * server sends it, e.g. {"version":"3","files":[{"path":"schemas/hst.json","sha1":"..","size":812}]}.
 */
public class Manifest {

    public static final class Entry {
        private String path;
        private String sha1;
        private int size;

        public String getPath() {
            return path;
        }

        public String getSha1() {
            return sha1;
        }

        public int getSize() {
            return size;
        }
    }

    private String version;
    private List<Entry> files;

    /**
     * Throws JsonParseException for text that is no manifest.
     */
    public static Manifest parse(String text, String fileName) {
        Manifest manifest = JsonConverter.getConverter().fromJson(text, Manifest.class);
        if (manifest == null || manifest.version == null) {
            throw new com.google.gson.JsonParseException("not a manifest: " + fileName);
        }
        return manifest;
    }

    public final String getVersion() {
        return version;
    }

    public final List<Entry> getFiles() {
        return files == null ? new ArrayList<Entry>() : files;
    }

    /**
     * The sum of the files' sizes in bytes.
     */
    public final int getSize() {
        int size = 0;
        for (Entry entry : getFiles()) {
            size += entry.size;
        }
        return size;
    }

    /**
     * The entry whose path is name, or name plus an extension ("icons/bus" finds "icons/bus.png").
     */
    public final Entry find(String name) {
        for (Entry entry : getFiles()) {
            String path = entry.path;
            int dot = path.lastIndexOf('.');
            if (path.equals(name) || (dot > path.lastIndexOf('/') && path.substring(0, dot).equals(name))) {
                return entry;
            }
        }
        return null;
    }
}
