/*
 * get returns one ECache per files-dir path, kept in a static map, so all callers with the same
 * context share one instance and its lock. Each key is a file name in that folder. put writes the
 * whole value, replacing the file; getAsString reads it back as UTF-8; remove deletes it. Errors
 * are logged through MLog and not rethrown, which leaves null on a read and the earlier state on a
 * failed write.
 */
package com.dorvafen.mfsdk.cache;

import android.content.Context;

import com.dorvafen.mfsdk.tools.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small persistent key/value store: one file per key in the folder "ECache" of the app's files
 * dir, so values survive a restart. Strings are stored as UTF-8 text, other values serialized.
 */
public class ECache {

    /**
     * Keyed by the folder's absolute path and guarded by synchronizing on the map itself.
     */
    private static final Map<String, ECache> INSTANCES = new HashMap<>();

    private final File dir;

    private ECache(File dir) {
        this.dir = dir;
    }

    public static ECache get(Context context) {
        File dir = new File(context.getFilesDir(), "ECache");
        synchronized (INSTANCES) {
            ECache cache = INSTANCES.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ECache(dir);
                INSTANCES.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    public synchronized void put(String key, String value) {
        // A null value removes the key, so a later getAsString returns null.
        if (value == null) {
            remove(key);
        } else {
            write(key, value.getBytes(StandardCharsets.UTF_8));
        }
    }

    public synchronized void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stored bytes are a Java serialization stream, so getAsString on such a key returns
        // those bytes decoded as UTF-8, not the object.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            MLog.e("ECache put", key, e);
            // Nothing is written when serialization fails, so any earlier value stays.
            return;
        }
        write(key, bytes.toByteArray());
    }

    /** The value stored as a string under the key, null when absent. */
    public synchronized String getAsString(String key) {
        File file = new File(dir, key);
        // A missing key, or a name that is a folder, gives null.
        if (!file.isFile()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            // Copies the file in 4 KB chunks until read returns -1 at the end.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            MLog.e("ECache get", key, e);
            return null;
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public synchronized void remove(String key) {
        // The result of delete is ignored, so removing an absent key is no error.
        new File(dir, key).delete();
    }

    /**
     * Called only from synchronized methods, so it always runs under the instance lock.
     */
    private void write(String key, byte[] data) {
        // The folder is created on the first write; mkdirs does nothing when it already exists.
        dir.mkdirs();
        // FileOutputStream truncates an existing file, so the new value fully replaces the old
        // one.
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(data);
        } catch (IOException e) {
            MLog.e("ECache put", key, e);
        }
    }
}
