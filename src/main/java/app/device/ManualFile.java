package app.device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The generated manual page: a file in the manual directory.
 */
public class ManualFile {
    private final File file;

    public ManualFile(String dirPath, String name) {
        this.file = new File(dirPath, name);
    }

    public File getFile() {
        return file;
    }

    /**
     * Replaces the file's content. A failed write is printed and leaves what was written.
     */
    public void writeContent(String content) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
