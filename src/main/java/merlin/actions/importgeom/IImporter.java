/*
 * Defines what a file importer provides: extension/description filter pairs, default options, an
 * optional wizard card, a read that turns the chosen file into a geometry tree wrapped in Result,
 * and a cleanup that removes the option entries it added once the import ends.
 */
package merlin.actions.importgeom;

import java.io.IOException;

import merlin.MerlinApp;
import merlin.actions.CancelledException;
import merlin.data.GeomComposite;
import merlin.data.MerlinData;

import thunderheadeng.gui.wizard.AWizardCard;
import thunderheadeng.util.IPropertySet;

public interface IImporter {

  // FILE FILTERS

  public String[] getFileFilters();

  // OPTIONS - all names should start w/ "ImportOptions."

  public void initDefaultOptions(final MerlinData md, final String extension, final IPropertySet props);

  // WIZARD

  public AWizardCard<IPropertySet> getCard(final IPropertySet data);

  // IMPORT

  public Result read(final MerlinApp app, final String selectedFile, final IPropertySet props) throws IOException, CancelledException;

  public void cleanup(final IPropertySet props);

  public static class Result {

    /**
     * Shared result whose root composite has an empty name; ImportPSM returns it for an extension
     * it does not handle.
     */
    public static final Result EMPTY = new Result(new GeomComposite<>(""));

    public final GeomComposite root;

    public Result(GeomComposite root) {
      this.root = root;
    }

  }

}
