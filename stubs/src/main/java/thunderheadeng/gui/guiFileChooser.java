// Stand-in for the maker's GUI library (thunderheadeng.gui.guiFileChooser): a plain JFileChooser.
package thunderheadeng.gui;

import java.io.File;

import javax.swing.JFileChooser;

public class guiFileChooser extends JFileChooser {
    public guiFileChooser(File dir) { super(dir); }
}
