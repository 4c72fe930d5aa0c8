// Stand-in for the maker's I/O library (thunderheadeng.io.FileSystem): stream sources for files on disk.
package thunderheadeng.io;

import java.io.FileInputStream;

import thunderheadeng.io.streamsrc.IStreamSrc;

public class FileSystem {
    public static final FileSystem INSTANCE = new FileSystem();

    /** A source reading the file at path; the flags of the maker's API are not needed here. */
    public IStreamSrc getStreamSrc(String path, int flags) { return () -> new FileInputStream(path); }
}
