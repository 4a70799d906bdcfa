/*
 * Stores values as files in one folder under the app's cache dir, each named by the MD5 of its
 * key, through a single shared instance. Every put turns its value into bytes (text as UTF-8, JSON
 * as its text, other objects by Java serialization), and write prefixes an 8-byte deadline. Every
 * get goes through read, which checks the deadline, deletes stale files and strips the header,
 * then turns the bytes back into a value.
 */
package com.brilemex.child.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small file cache in the app's cache folder: one file a key, holding the time it runs out
 * (or -1 for never) and the value, text or a serialized object. A value past its time reads as
 * null and is deleted.
 */
public class ACache {
    private static final String TAG = "childedu.ACache";

    private static ACache mInstance;

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        if (mInstance == null) {
            // Only the first caller's context matters, and it is used only to locate the cache
            // folder.
            mInstance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return mInstance;
    }

    public void put(String key, String value) {
        put(key, value, -1);
    }

    /**
     * saveTime in seconds.
     */
    public void put(String key, String value, int saveTime) {
        // Putting null deletes the key, so a later get returns null.
        if (value == null) {
            remove(key);
            return;
        }
        try {
            write(key, value.getBytes("UTF-8"), saveTime);
        } catch (Exception e) {
            Log.e(TAG, "put %s failed, %s", key, e.getMessage());
        }
    }

    public void put(String key, JSONObject value) {
        put(key, value, -1);
    }

    public void put(String key, JSONObject value, int saveTime) {
        put(key, value == null ? null : value.toString(), saveTime);
    }

    public void put(String key, Serializable value) {
        put(key, value, -1);
    }

    public void put(String key, Serializable value, int saveTime) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            write(key, bytes.toByteArray(), saveTime);
        } catch (Exception e) {
            Log.e(TAG, "put %s failed, %s", key, e.getMessage());
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject getAsJSONObject(String key) {
        String text = getAsString(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The caller casts the result. Bytes that fail to deserialize are logged and give null.
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getAsObject %s failed, %s", key, e.getMessage());
            return null;
        }
    }

    public boolean remove(String key) {
        // False when there was no file.
        return file(key).delete();
    }

    public void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        // Hashing makes any key text a valid file name.
        return new File(mDir, MD5.getMD5(key));
    }

    private void write(String key, byte[] data, int saveTime) throws Exception {
        // Created again before each write, in case the folder went away after construction.
        mDir.mkdirs();
        // Milliseconds; any negative saveTime means never. The 1000L keeps the product a long:
        // saveTime 3000000 gives 3000000000 ms, past the int range. A value stored at time T with
        // saveTime 60 expires after T + 60000.
        long deadline = saveTime < 0 ? -1 : System.currentTimeMillis() + saveTime * 1000L;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
        try {
            out.writeLong(deadline);
            out.write(data);
        } finally {
            out.close();
        }
    }

    private byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            try {
                long deadline = in.readLong();
                // Expired only once the clock is past the deadline, so a value saved with saveTime
                // 0 is readable only within the same millisecond.
                if (deadline != -1 && System.currentTimeMillis() > deadline) {
                    // Closed before the file is deleted; the finally block closes it again, which
                    // a closed stream ignores.
                    in.close();
                    f.delete();
                    return null;
                }
                // The payload length is the file length minus the 8 header bytes.
                byte[] data = new byte[(int) f.length() - 8];
                in.readFully(data);
                return data;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing, short or unreadable file reads as null, like a missing key. For example,
            // a file under 8 bytes fails readLong.
            return null;
        }
    }
}
