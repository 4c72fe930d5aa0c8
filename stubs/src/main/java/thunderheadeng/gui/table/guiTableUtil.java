// Stand-in for the maker's GUI library (thunderheadeng.gui.table.guiTableUtil): table model factories.
package thunderheadeng.gui.table;

public class guiTableUtil {
    /** An empty model with the named columns of the given types. */
    public static guiDefaultTableModel fixedColumnTable(String[] names, Class<?>... types) {
        return new guiDefaultTableModel(names, types);
    }
}
