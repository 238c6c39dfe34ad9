package obtatia.serial;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/** Saves a setting value to its file. */
public class Serial {

    public int Serialize(String ipv4, String path) {
        // the callers write the separators as (escaped) backslashes
        File file = new File(path.replace("\\\\", "\\").replace('\\', File.separatorChar));
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(ipv4);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
}
