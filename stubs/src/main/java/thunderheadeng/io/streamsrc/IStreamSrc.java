// Stand-in for the maker's I/O library (thunderheadeng.io.streamsrc.IStreamSrc): somewhere bytes can be read from.
package thunderheadeng.io.streamsrc;

import java.io.IOException;
import java.io.InputStream;

public interface IStreamSrc {
    InputStream openStream() throws IOException;
}
