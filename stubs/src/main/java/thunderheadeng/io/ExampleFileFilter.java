// Stand-in for the maker's I/O library (thunderheadeng.io.ExampleFileFilter): a file chooser filter by extension.
package thunderheadeng.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExampleFileFilter extends FileFilter {
    private final String[] d_extensions;
    private final String d_description;

    public ExampleFileFilter(String[] extensions, String description) {
        d_extensions = extensions;
        d_description = description;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String ext = FilenameManager.getExtension(f.getName());
        for (String e : d_extensions)
            if (e.equalsIgnoreCase(ext))
                return true;
        return false;
    }

    @Override
    public String getDescription() {
        return d_description + " (*." + String.join(", *.", d_extensions) + ")";
    }
}
