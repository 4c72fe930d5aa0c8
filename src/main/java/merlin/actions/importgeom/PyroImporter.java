/*
 * Converts a loaded PyroSim data store into a geometry tree named after the file, holding a
 * "Grids" composite when grids exist followed by the converted model objects; the data's revision
 * and summary are printed to standard output first.
 */
package merlin.actions.importgeom;

import java.io.File;
import java.util.List;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.data.GeomComposite;
import merlin.data.IMerlinObj;

import pyroloader.IPyroDataStore;

import thunderheadeng.util.IPropertySet;

public class PyroImporter {

  public static IImporter.Result importPyroData(final MerlinApp app, final String selectedFile, final IPropertySet props, final IPyroDataStore data) {
    System.out.println("PyroSim Revision: " + data.getPyroSimRevision());
    data.printSummary(System.out);

    final PyroGeomConverter converter = new PyroGeomConverter(props, data);

    final GeomComposite psim = new GeomComposite<>(new File(selectedFile).getName());

    final List<IMerlinObj> grid_objs = converter.convertGrids();
    // Grids are grouped only when there are any, so the tree never holds an empty Grids composite.
    if (!grid_objs.isEmpty()) {
      final GeomComposite grids = new GeomComposite<>(Intl.intl("Grids"));
      grids.addAll(grid_objs);
      psim.add(grids);
    }

    psim.add(converter.convertObjects(Intl.intl("Model")));

    System.out.println("success!!!");

    return new IImporter.Result(psim);
  }

}
