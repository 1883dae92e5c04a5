// Stand-in for Minecraft's RegionFile (class_2861).
package net.minecraft;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;

public class class_2861 implements AutoCloseable {
    private final RandomAccessFile file;

    /**
     * Only path is used; the game's RegionFile also reads its header here.
     */
    public class_2861(class_9240 storageKey, Path path, Path directory, boolean dsync) throws IOException {
        file = new RandomAccessFile(path.toFile(), "rw");
    }

    public void method_31740(class_1923 pos) throws IOException {
        file.seek(4L * ((pos.field_9181 & 31) + (pos.field_9180 & 31) * 32));
        file.writeInt(0);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
