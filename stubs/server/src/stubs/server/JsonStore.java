// Stand-in for the app's platform server: its storage, small JSON files.
package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads &lt;name&gt;.json from the store folder (what the app saved) or else from the data folder (the seed
 * data), with "${base}" replaced by the server's own address; writes only into the store folder.
 */
public class JsonStore {
    public final File dataDir;
    public final File storeDir;
    private String base = "";

    public JsonStore(File dataDir, File storeDir) {
        this.dataDir = dataDir;
        this.storeDir = storeDir == null ? dataDir : storeDir;
    }

    void setBase(String base) {
        this.base = base;
    }

    /** The content of &lt;name&gt;.json, or null when neither folder has it. */
    public synchronized JsonElement get(String name) throws IOException {
        File f = new File(storeDir, name + ".json");
        if (!f.exists()) {
            f = new File(dataDir, name + ".json");
        }
        if (!f.exists()) {
            return null;
        }
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${base}", base));
    }

    public synchronized void put(String name, JsonElement value) throws IOException {
        storeDir.mkdirs();
        String text = new GsonBuilder().setPrettyPrinting().create().toJson(value);
        Files.write(new File(storeDir, name + ".json").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Adds one entry to the array &lt;name&gt;.json. */
    public synchronized void append(String name, JsonElement entry) throws IOException {
        JsonElement list = get(name);
        JsonArray array = list == null ? new JsonArray() : list.getAsJsonArray();
        array.add(entry);
        put(name, array);
    }

    /** Saves bytes as store/&lt;folder&gt;/&lt;file name without its path&gt;. */
    public synchronized File saveFile(String folder, String fileName, byte[] bytes) throws IOException {
        File dir = new File(storeDir, folder);
        dir.mkdirs();
        File f = new File(dir, new File(fileName).getName());
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** A served file, store/files/&lt;name&gt; before data/files/&lt;name&gt;; null if absent or outside. */
    public File file(String name) throws IOException {
        for (File dir : new File[] {new File(storeDir, "files"), new File(dataDir, "files")}) {
            File f = new File(dir, name).getCanonicalFile();
            if (f.getPath().startsWith(dir.getCanonicalPath() + File.separator) && f.isFile()) {
                return f;
            }
        }
        return null;
    }
}
