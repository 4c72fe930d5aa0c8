// Stand-in for the maker's I/O library (thunderheadeng.io.FilenameManager): file name parts.
package thunderheadeng.io;

import java.io.File;

public class FilenameManager {
    /** The extension of the file name in path, without the dot; "" when it has none. */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
