/*
 * Imports FDS input files and PyroSim files through an external loader jar. read chooses FDS or
 * PyroSim loading by extension; both hand the loaded data store to PyroImporter. Failures are
 * normalized: cancellation passes through as CancelledException and any other throwable surfaces
 * as an IOException. It adds no wizard card or options, so Import shows only its location card.
 */
package merlin.actions.importgeom;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.actions.CancelledException;
import merlin.data.MerlinData;

import pyroloader.IPyroDataStore;
import pyroloader.PyroLoadOptions;
import pyroloader.PyroLoader;

import thunderheadeng.gui.wizard.AWizardCard;
import thunderheadeng.io.FilenameManager;
import thunderheadeng.util.IPropertySet;

public class ImportPSM implements IImporter {

  public ImportPSM() {
    super();
  }

  @Override
  public String[] getFileFilters() {
    return new String[] { "data", Intl.intl("FDS4 Input File"), //
        "fds", Intl.intl("FDS6 Input File"), //
        "psm", Intl.intl("PyroSim File") //
    };
  }

  @Override
  public void initDefaultOptions(final MerlinData md, final String extension, final IPropertySet props) {
  }

  @Override
  public AWizardCard<IPropertySet> getCard(final IPropertySet props) {
    return null;
  }

  @Override
  public void cleanup(final IPropertySet props) {
  }

  @Override
  public Result read(final MerlinApp app, final String selectedFile, final IPropertySet props) throws IOException, CancelledException {
    try {
      final String ext = FilenameManager.getExtension(selectedFile);
      // Extensions are compared ignoring case, as in Import's matching; any other extension yields
      // the empty result, which Import.open treats as nothing to import.
      if (ext.equalsIgnoreCase("data") || ext.equalsIgnoreCase("fds")) {
        return importFDS(app, selectedFile, props);
      }
      else if (ext.equalsIgnoreCase("psm")) {
        return importPSM(app, selectedFile, props);
      }

      return Result.EMPTY;
    }
    catch (final CancelledException e) {
      throw e;
    }
    catch (final Throwable e) {
      // An IOException is rethrown as is, a throwable whose cause is an IOException is replaced by
      // that cause, and anything else is wrapped; for example a RuntimeException caused by a
      // FileNotFoundException surfaces as that FileNotFoundException.
      if (e instanceof IOException)
        throw (IOException)e;
      else if (e.getCause() instanceof IOException)
        throw (IOException)e.getCause();
      else
        throw new IOException(e);
    }
  }

  private static Result importPSM(final MerlinApp app, final String selectedFile, final IPropertySet props) throws Throwable, CancelledException {
    System.out.println("importing PSM file: " + selectedFile);
    try {
      final PyroLoader loader = getPyroLoader(app);
      final IPyroDataStore data = loader.loadPyroSim(MerlinApp.getApp().getActiveFrame(), selectedFile, getPyroLoadOptions());

      // Process data
      return PyroImporter.importPyroData(app, selectedFile, props, data);
    }
    catch (final CancellationException e) {
      // The loader's java.util.concurrent cancellation becomes the application's shared
      // CancelledException, so Import.open returns false without an error dialog.
      throw CancelledException.INSTANCE;
    }
  }

  private static Result importFDS(final MerlinApp app, final String selectedFile, final IPropertySet props) throws Throwable, CancelledException {
    System.out.println("importing FDS file: " + selectedFile);
    try {
      final PyroLoader loader = getPyroLoader(app);
      final IPyroDataStore data = loader.loadFDS(MerlinApp.getApp().getActiveFrame(), selectedFile, getPyroLoadOptions());

      // Process data
      return PyroImporter.importPyroData(app, selectedFile, props, data);
    }
    catch (final CancellationException e) {
      throw CancelledException.INSTANCE;
    }
  }

  private static PyroLoader getPyroLoader(final MerlinApp app) {
    // In dev mode the debug jar is tried first; if validate throws, a message is printed and the
    // release jar is used instead, which is not validated here.
    if (MerlinApp.isDev()) {
      final String debug_jar_name = app.getResourceFile("lib/pyrosim-lite/pyrosim_d.jar");
      final PyroLoader loader = PyroLoader.get(debug_jar_name);
      try {
        loader.validate();
        return loader;
      }
      catch (final Exception e) {
        System.err.println("Could not load debug PyroSim jar: " + debug_jar_name);
      }
    }

    final String psim_lite_jar = app.getResourceFile("lib/pyrosim-lite/pyrosim.jar");
    return PyroLoader.get(psim_lite_jar);
  }

  private static PyroLoadOptions getPyroLoadOptions() {
    final PyroLoadOptions options = new PyroLoadOptions();
    final MerlinApp app = MerlinApp.getApp();
    options.setApplicationData(app.getAppName(), app.getInstallDir(), app.getActiveFrame());
    options.setCutHoles(true);

    // Tells the loader which geometry types the converter can handle.
    options.setSupportedGeomTypes(PyroGeomConverter.getSupportedPyroGeomTypes());

    return options;
  }

}
