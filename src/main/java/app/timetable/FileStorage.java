/*
 * Reads, writes, renames, hashes and deletes files for the app. Each relative path is resolved
 * against the context's private files directory, and absolute paths pass through unchanged.
 * Writers create any missing parent directories first. Deletion walks upward and removes
 * directories it leaves empty; rename relies on this by deleting the target before recreating its
 * parents. SHA-1 digests of file contents back the match and invalidation checks. Most failures
 * surface as StorageException, while a few paths log through Logger and return a fallback value
 * instead. Static helpers build paths on external storage.
 */
package app.timetable;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Collection;

public class FileStorage {
    private static final String LOG_TAG = "ake";
    private final Context context;

    public FileStorage(Context context){
        this.context =  context;
    }

    /**
     * Example: "maps/a.db" becomes the files directory followed by "/maps/a.db", while "/sdcard/x"
     * is returned as is.
     */
    public final String resolvePath(String path) {
        File file = resolveFile(path);
        String absolutePath = file.getAbsolutePath();
        return absolutePath;
    }

    /**
     * Speichert alle Date unter einem Pfad
     * @param path Pfad relativ zum FilesDir
     * @param in Alle Daten die gespeichert werden sollen
     */
    public final void writeFile(String path, InputStream in) {
        // The input stream is read in 32 KiB chunks until read returns -1, and it is left open for
        // the caller. Only the output is closed, and errors on close are ignored.
        FileOutputStream out = null;
        try {
            File outputFile = resolveFile(path);
            ensureParentDir(outputFile);
            out = new FileOutputStream(outputFile);
            int b;
            final byte[] buffer = new byte[32768];
            while ((b = in.read(buffer)) != -1) {
                out.write(buffer, 0, b);
            }
        } catch (IOException e) {
            throw new StorageException("could not write to file: " + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Nichts zu tun hier
                }
            }
        }
    }

    /**
     * Only regular files directly in the files directory are checked. A '|' at index 0 does not
     * count, because indexOf must be greater than zero. Each match is renamed with every '|'
     * turned into a separator, so "a|b.txt" moves to "a/b.txt" and rename creates the parent. A
     * failed rename is logged and the loop continues.
     */
    public final void unescapeFileNames(Context context) {
        // replace '|' separator with File.separatorchar
        try {
            File parent = context.getFilesDir();
            if(!parent.isDirectory()){
                throw new IllegalArgumentException("file is not a directory");
            }

            // Works on the passed context, not on the one given to the constructor.
            String parentPath = parent.getAbsolutePath() + File.separatorChar;
            for(File childFile : parent.listFiles()){
                if(!childFile.isDirectory()) {
                    String filename = childFile.getName();
                    if (filename.indexOf('|')>0) {
                        try {
                            rename(parentPath + filename, parentPath + filename.replace('|', File.separatorChar));
                        }catch (StorageException e){
                            Logger.error(LOG_TAG, e);
                        }
                    }
                }
            }

        } catch (IllegalArgumentException e){
            Logger.error(LOG_TAG, e);
        }
    }

    /**
     * Speichert einen String unter einem Pfad
     * @param path Pfad zum speichern
     * @param content Inhalt der in der Datei gespeichert werden soll
     */
    public final void writeString(String path, String content) {
        FileOutputStream out = null;
        try {
            File outputFile = resolveFile(path);
            ensureParentDir(outputFile);

            out = new FileOutputStream(outputFile);
            // getBytes uses the platform default charset, and readText decodes with the same
            // default.
            out.write(content.getBytes());
        } catch (IOException e) {
            throw new StorageException("String konnte nicht unter dem Pfad: " + path + " gespeichert werden",
                    e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Nichts zu tun hier
                }
            }
        }
    }

    /*
    Erstellt vor dem Schreiben alle Eltern-Directories
     */

    private static void ensureParentDir(File outputFile) {
        final File parent = outputFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    /*
    Bildet einen Dateipfad zu einem File Objekt
     */

    private File resolveFile(String path) {
        final File p = new File(path);
        if (!p.isAbsolute()) {
            return new File(context.getFilesDir().getAbsolutePath() + File.separatorChar + path);
        }
        return p;
    }

    public final boolean exists(String path) {
        return matchesDigest(path, null);
    }

    /*
    Überprüft ob die aktuelle Datei unter dem gesetzten Pfad existiert
     */

    public final boolean matchesDigest(String path, String sha1) {
        final File file = resolveFile(path);
        // A null digest reduces this to an existence check, which is how exists uses it. Otherwise
        // the computed digest, in lower-case hex, must equal sha1 exactly.
        return file.exists() && (sha1 == null || computeSha1(path).compareTo(sha1) == 0);
    }

    public final boolean rename(String oldPath, String newPath) {
        try {
            final File oldFile = resolveFile(oldPath);
            if (!oldFile.exists()) {
                return false;
            }
            final File newFile = resolveFile(newPath);
            // An existing target is removed first, together with any parents that become empty.
            // ensureParentDir then recreates the parent so that renameTo has a directory to land
            // in.
            if (newFile.exists() && !deleteAndPrune(newFile)) {
                return false;
            }
            ensureParentDir(newFile);

            // The method returns the renameTo result, so the caller sees false even when the
            // copy-and-delete fallback below succeeds. I/O errors in that fallback are only
            // logged.
            final boolean result = oldFile.renameTo(newFile);
            if (!result) {
                try {
                    copyFile(oldFile, newFile);
                    deleteAndPrune(oldFile);
                } catch (IOException e) {
                    Logger.error(LOG_TAG, e);
                }
            }
            return result;
        } catch (Exception e) {
            throw new StorageException("Rename von '" + oldPath + "' nach '" + newPath + "' fehlgeschlagen",
                    e);
        }
    }

    /*
    Kopiert ein File
     */

    private static void copyFile(File src, File dst) throws IOException {
        // The source channel opens before the try, so a missing source throws before the
        // destination is created. Both channels are closed in finally, and transferTo is called
        // once for the full size.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            inChannel.close();
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Kopiert eine .blob-Datei in eine gleichnamige Datei mit Endung .html
     * @param path Pfad der Datei
     * @return neuer Pfad
     * @throws IOException
     */
    public final String blobToHtml(String path) throws IOException {
        final File input = resolveFile(path);
        // String.replace swaps every ".blob" occurrence in the path, not only the extension, and
        // the copy overwrites any existing output file.
        final File output = resolveFile(path.replace(".blob", ".html"));
        copyFile(input, output);
        return output.getAbsolutePath();
    }

    /*
    Erzeugt einen SHA1 String aus dem Inhalt einer Datei
     */

    public final String computeSha1(String path) {
        // Any failure, such as a missing file, is logged and yields an empty string instead of
        // throwing.
        InputStream data = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA1");
            data = openInputStream(path);
            byte[] byteBuffer = new byte[1024];
            int read;
            while ((read = data.read(byteBuffer)) != -1) {
                digest.update(byteBuffer, 0, read);
            }
            byte[] sha1hash = digest.digest();

            final StringBuilder sb = new StringBuilder();
            for (byte b : sha1hash) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps two of them with a
                // leading zero. Byte 0x0a gives 266, "10a", then "0a"; byte -1 gives 255+256=511,
                // "1ff", then "ff".
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.error(LOG_TAG, e);
            return "";
        } finally {
            IoUtils.closeQuietly(data);
        }
    }

    /**
     * A null directory is rejected up front, and a directory that does not exist adds nothing.
     */
    public final void collectFiles(File dir, Collection<String> files) {
        if ((dir == null)) {
            throw new NullPointerException();
        }
        File rootDir = context.getFilesDir();
        collectFilesRecursive(dir, files, rootDir.getAbsolutePath());
    }

    /**
     * Recursion descends into every subdirectory and adds the absolute paths of plain files only;
     * directories themselves are never added. Each call catches its own SecurityException, so a
     * failure skips only that branch and its siblings continue. The last parameter is passed down
     * unchanged.
     */
    private void collectFilesRecursive(File dir, Collection<String> files, final String cacheDirPath) {
        try {
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    File[] subdirs = dir.listFiles();
                    if (subdirs != null) {
                        for (File sub : subdirs) {
                            collectFilesRecursive(sub, files, cacheDirPath);
                        }
                    }
                } else {
                    files.add(dir.getAbsolutePath());
                }
            }
        } catch (SecurityException e) {
            Logger.error(LOG_TAG, e);
        }
    }


    public final FileInputStream openInputStream(String path) {
        try {
            final File file = resolveFile(path);
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new StorageException("File '" + path + "' konnte nicht als InputStream geladen werden",
                    e);
        }
    }

    /**
     * The returned text has no line breaks, because readText appends lines without separators:
     * "a\nb" reads as "ab". readText also closes the stream.
     */
    public final String readString(String path) {
        return readText(openInputStream(path));
    }

    public final boolean deleteFile(String path) {
        final File file = resolveFile(path);
        if (file.exists()) {
            return deleteAndPrune(file);
        }
        return false;
    }

    private static String readText(InputStream in) {
        final StringBuilder sb = new StringBuilder();
        InputStreamReader inStream = null;
        BufferedReader bufferedReader = null;
        try {
            inStream = new InputStreamReader(in);
            bufferedReader = new BufferedReader(inStream);
            String inputLine;
            while ((inputLine = bufferedReader.readLine()) != null) {
                sb.append(inputLine);
            }
            return sb.toString();
        } catch (IOException e) {
            throw new StorageException("InputStream konnte nicht in einen String umgewandelt werden", e);
        } finally {
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    // Nothing to do here
                }
            if (inStream != null)
                try {
                    inStream.close();
                } catch (Exception e) {
                    // Nothing to do here
                }
        }
    }

    /*
    löscht ein File und die übergeordneten Verzeichnisse, falls diese nicht
    mehr benötigt werden
     */

    private boolean deleteAndPrune(File fileToDelete) {
        // The result reflects only the deletion of the given file. Pruning repeats upward as long
        // as each parent is left empty, with no fixed directory where it stops.
        if (fileToDelete != null) {
            File parent = fileToDelete.getParentFile(); // kann null sein wenn Datei in Root liegt
            boolean success = fileToDelete.delete();
            if (parent != null) {
                if (parent.list() != null && parent.list().length == 0) {
                    deleteAndPrune(parent); // Rekursiv
                }
            }
            return success;
        }
        return false;
    }

    /*
    löscht eine Datei wenn der Datai SHA1 String nicht übereinstimmt
     */

    public final boolean invalidateIfChanged(String path, String sha1) {
        // Returns true when the file is absent, or when its digest differs and the file is then
        // deleted. Returns false when the digest matches or when anything throws.
        try {
            // File does not exist, errors arise while computing, ... it should be OK if we return true
            if (!matchesDigest(path, null)) return true;
            if (!computeSha1(path).equals(sha1)) {
                deleteFile(path);
                return true;
            }
        } catch (Exception e) {
            // return false if invalidating fails
        }
        return false;
    }

    public static File externalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Example: type "map" and ext "db" give the external storage root, then a fixed app folder,
     * then "map.db". Nothing is created on disk.
     */
    public static String buildExternalPath(String type, String ext) {
        StringBuilder str = new StringBuilder(100);
        str.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separatorChar)
                .append("FahrInfo").append(File.separatorChar)
                .append(type).append('.').append(ext);
        return str.toString();
    }

    /**
     * Appends name as a child of the built path, treating the "type.ext" entry as a directory.
     */
    public static String buildNestedPath(String type, String ext, String name) {
        return buildExternalPath(type, ext) + File.separatorChar + name;

    }

    /**
     * Creates an empty file if it does not exists
     * @param path of file
     * @throws IOException
     */
    public final void touch(String path) throws IOException {
        // An existing file only has its modification time bumped, and a refused update throws a
        // bare IOException. A missing file is created empty, but its parent directories are not
        // created and the createNewFile result is ignored.
        final File file = resolveFile(path);
        if (file.exists()) {
            // update last modified time
            if (!file.setLastModified(System.currentTimeMillis())) {
                throw new IOException();
            }
        } else {
            file.createNewFile();
        }
    }
}
