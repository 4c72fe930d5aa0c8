/*
 * Connects the CAD import library to the importer contract. getCard fills the shared options with
 * destination and source length units, a material factory that registers materials in the import's
 * material cache, the active floor's working elevation and the chosen file, then returns the
 * library's first wizard card. read converts the library's finished node trees into imported
 * geometry and composites with accumulated transforms, may put a background quad first, and wraps
 * everything in a composite named after the file. cleanup removes the keys getCard set and then
 * lets the library clean up.
 */
package merlin.actions.importgeom;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.actions.CancelledException;
import merlin.data.GeomComposite;
import merlin.data.IMerlinObj;
import merlin.data.ImportedGeom;
import merlin.data.MerlinData;
import merlin.data.material.Material;
import merlin.data.material.MaterialCache;
import merlin.geom.Geometry;
import merlin.unitsystem.UnitSystem;

import thunderheadeng.cad.in.CadImportUI;
import thunderheadeng.cad.in.CadImporter;
import thunderheadeng.cad.in.IGeomImportSession;
import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.gui.wizard.AWizardCard;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.theUtil;

public class ImportCAD implements IImporter {

  public ImportCAD() {
    super();
  }

  @Override
  public String[] getFileFilters() {
    return CadImporter.getSupportedFileFormats();
  }

  @Override
  public void initDefaultOptions(final MerlinData md, final String extension, final IPropertySet props) {
  }

  @Override
  public AWizardCard<IPropertySet> getCard(final IPropertySet props) {
    final MerlinData md = props.get(ImportOptions.MD);

    props.setIfNotDefault(IGeomImportSession.DST_LENGTH_UNIT, Geometry.LENGTH_UNIT);

    props.setIfNotDefault(CadImportUI.LENGTH_UNIT_SRC, UnitSystem.getType(UnitSystem.LENGTH, false));

    // Material factory
    props.setIfNotDefault(CadImportUI.MAT_FACTORY, (final String name, final IMatAttrs attrs) -> {
      final Material mat = new Material(name, attrs);
      // The cache is looked up at call time, so it is the one current after the latest reset or
      // NEW_MODEL change.
      final MaterialCache cache = props.get(ImportOptions.MAT_CACHE).get();
      return cache.add(mat);
    });

    // Background quad
    {
      // The read lock covers only the lookup of the active floor's working elevation, which
      // becomes the default Z of the background quad.
      md.beginRead();
      props.set(CadImportUI.DEF_Z_LOC, md.floors.getActive().getWorkingZ()); // Default to working elevation
      md.endRead();
    }

    // Copies the chosen file into the key the CAD wizard reads.
    props.set(CadImportUI.FILE, props.get(ImportOptions.FILE));

    return CadImportUI.getFirstWizardCard(props);
  }

  @Override
  public void cleanup(final IPropertySet props) {
    props.remove(IGeomImportSession.DST_LENGTH_UNIT);
    props.remove(CadImportUI.FILE);
    props.remove(CadImportUI.LENGTH_UNIT_SRC);
    props.remove(CadImportUI.DEF_Z_LOC);
    props.remove(CadImportUI.MAT_FACTORY);

    CadImportUI.cleanup(props);
  }

  /**
   * Recursively converts a node, concatenating its transform onto the parent's. A node with
   * geometry and no children becomes a single ImportedGeom; one with geometry and children becomes
   * a composite holding that geometry first and then its converted children; one without geometry
   * becomes a composite of its children, which may be empty and is left for Import.open to prune.
   */
  private static IMerlinObj convert(final IPropertySet props, final ITransform parent_transform, final IGeomImportSession.Node node) {
    final List<IMerlinObj> children = new ArrayList<>();

    final ITransform transform = parent_transform.concatenate(node.transform);
    // Compared by identity against the library's empty sentinel.
    if (node.dg != DisplayGeom.EMPTY) {
      // The accumulated transform is applied to the geometry itself, so the imported object
      // carries world coordinates.
      final ImportedGeom geom = new ImportedGeom(node.name, node.dg.transform(transform));
      children.add(geom);

      if (node.children.isEmpty())
        return children.get(0);
    }

    // Process children
    for (final IGeomImportSession.Node child : node.children) {
      children.add(convert(props, transform, child));
    }

    final GeomComposite comp = new GeomComposite<>(node.name);
    comp.addAll(children);
    return comp;
  }

  @Override
  public Result read(final MerlinApp app, final String selectedFile, final IPropertySet props) throws IOException, CancelledException {
    System.out.println("Converting CAD file: " + selectedFile);

    final List<IMerlinObj> children = new ArrayList<>();
    // Each root node starts from the identity transform.
    final List<? extends IGeomImportSession.Node> cad_nodes = CadImportUI.finalizeResult(props);
    for (final IGeomImportSession.Node cad_node : cad_nodes) {
      children.add(convert(props, TransformUtil.IDENTITY, cad_node));
    }

    // Add background quad
    {
      // The box supplier unions the bounds of the top-level leaves and of every leaf nested inside
      // top-level composites; when the library returns null, no quad is added.
      final DisplayGeom quad_geom = CadImportUI.createBackgroundQuad(props, ()-> {
        final AABox bbox = new AABox();
        for (final ImportedGeom leaf : theUtil.filter(children, ImportedGeom.class)) {
          leaf.getGeom().getBoundingBox(bbox);
        }
        final List<GeomComposite> comps = theUtil.filter(children, GeomComposite.class);
        for (final GeomComposite comp : comps) {
          final List<ImportedGeom> leaves = comp.getDeepMembers(ImportedGeom.class);
          for (final ImportedGeom leaf : leaves) {
            leaf.getGeom().getBoundingBox(bbox);
          }
        }
        return bbox;
      });

      if (quad_geom != null) {
        // Inserted at index 0 so the background is the first child.
        children.add(0, createBackgroundQuad(quad_geom));
      }
    }

    final String name = new File(selectedFile).getName();
    final GeomComposite comp = new GeomComposite<>(name);
    comp.addAll(children);

    return new Result(comp);
  }

  public static ImportedGeom createBackgroundQuad(final AABox bbox, final double def_z, final Color default_color) {
    return createBackgroundQuad(CadImportUI.createBackgroundQuad(bbox, def_z, default_color));
  }

  public static ImportedGeom createBackgroundQuad(final DisplayGeom geom) {
    final String label = Intl.intl("background");
    final ImportedGeom node = new ImportedGeom(label, geom);
    node.setOptions(true, 1);
    return node;
  }

}
