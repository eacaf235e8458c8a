/*
 * Static helpers over java.nio.file: building paths under the working directory or its parent,
 * walking a directory one level deep, and writing bytes to a file.
 */
package app.evrovia;

import java.io.IOException;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

public abstract class FileUtils {

    public static Path parentPath(String[] fragments) {
        // The fragments are joined under "..", so {"a","b"} gives ../a/b.
        return Paths.get("..", fragments);
    }

    public static Path relativePath(String[] pathFragments) {
        return Paths.get("", pathFragments);
    }

    public static void walkTree(Path root, Set options, FileVisitor visitor) {

        {
            try {
                // A max depth of 1 limits the visitor to root and its direct entries; any checked
                // exception escapes unchecked through sneakyThrow.
                Files.walkFileTree(root, options, 1, visitor);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }

    public static void writeBytes(Path path, byte[] bytes, OpenOption[] options) throws IOException {

        Files.write(path, bytes, options);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}
