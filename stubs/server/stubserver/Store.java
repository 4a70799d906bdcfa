// Part of the stand-in server (see StubServer): its records. Each file stubs/server/data/NAME.json
// holds one table, a JSON array of records; what the app writes is added to the tables in memory
// and kept while the server runs, and so are the files it uploads.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    private final Map<String, JSONArray> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    static Store load() throws IOException {
        Store store = new Store();
        File dir = new File(System.getProperty("stubserver.data", "stubs/server/data"));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                String name = f.getName().substring(0, f.getName().length() - ".json".length());
                store.tables.put(name, JSON.parseArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            }
        }
        return store;
    }

    public synchronized JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    public synchronized List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : table(table)) {
            JSONObject record = (JSONObject) o;
            if (test.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    /**
     * The first record whose key has the value (compared as text), or null.
     */
    public synchronized JSONObject find(String table, String key, Object value) {
        for (Object o : table(table)) {
            JSONObject record = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(record.getString(key))) {
                return record;
            }
        }
        return null;
    }

    /**
     * Adds the record under the next free number of its id key and returns that number.
     */
    public synchronized int add(String table, String idKey, JSONObject record) {
        int id = 0;
        for (Object o : table(table)) {
            id = Math.max(id, ((JSONObject) o).getIntValue(idKey));
        }
        id++;
        record.put(idKey, id);
        table(table).add(record);
        return id;
    }

    public synchronized boolean remove(String table, Predicate<JSONObject> test) {
        return table(table).removeIf(o -> test.test((JSONObject) o));
    }

    /**
     * Keeps an uploaded file under /upload/, named by name, a number of its own and the extension,
     * and returns its path.
     */
    public synchronized String keepFile(String name, String extension, byte[] data) {
        String path = "/upload/" + name + "_" + (files.size() + 1) + extension;
        files.put(path, data);
        return path;
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /**
     * A page of a list, pages counted from 1.
     */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
