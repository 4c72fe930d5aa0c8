/*
 * Imports a small DXF drawing and then an FDS input into the same model. It checks the resulting
 * ImportedGeom nodes, their bounds and the header of the geometry file that WriteVis writes.
 * importFile writes the text to a temporary file, fills ImportOptions for it and runs Import.open.
 * Because NEW_MODEL is off, the second import adds to the first, so the test picks out the FDS
 * nodes by removing the DXF ones.
 */
package merlin.actions.importgeom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import merlin.MerlinApp;
import merlin.actions.WriteVis;
import merlin.data.ImportedGeom;
import merlin.data.MerlinData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import thunderheadeng.geometry.AABox;

public class ImportTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final String DXF = "0\nSECTION\n2\nENTITIES\n"
      + "0\n3DFACE\n8\nWalls\n10\n0\n20\n0\n30\n0\n11\n4\n21\n0\n31\n0\n12\n4\n22\n3\n32\n0\n13\n0\n23\n3\n33\n0\n"
      + "0\n3DFACE\n8\nWalls\n10\n0\n20\n0\n30\n1\n11\n2\n21\n0\n31\n1\n12\n2\n22\n2\n32\n1\n13\n2\n23\n2\n33\n1\n"
      + "0\nENDSEC\n0\nEOF\n";

  private static final String FDS = "&MESH IJK=10,10,5, XB=0,10,0,10,0,5 /\n"
      + "&OBST XB=1,2,1,2,0,3 /\n&OBST XB=5,7,5,6,0,1 /\n&TAIL /\n";

  /**
   * Import.open must return true; the same MerlinData is returned so that later imports add to it.
   */
  private MerlinData importFile(MerlinApp app, String name, String text, IImporter importer) throws Exception {
    final File f = tmp.newFile(name);
    Files.writeString(f.toPath(), text);
    final MerlinData md = app.getData();
    final ImportOptions props = new ImportOptions(md);
    props.reset(f);
    // Turned off so the import goes into the current model instead of replacing it, which the FDS
    // step relies on.
    props.set(ImportOptions.NEW_MODEL, false);
    importer.getCard(props);
    assertTrue(Import.open(app, md, f.getPath(), importer, props));
    return md;
  }

  /**
   * Grows one box over every node's geometry, so the result covers all of them.
   */
  private static AABox bounds(List<ImportedGeom> geoms) {
    final AABox box = new AABox();
    for (ImportedGeom g : geoms) {
      g.getGeom().getBoundingBox(box);
    }
    return box;
  }

  @Test
  public void importsDxfAndFdsAndWritesGeomFile() throws Exception {
    final MerlinApp app = new MerlinApp();
    final MerlinData md = importFile(app, "plan.dxf", DXF, new ImportCAD());

    // plan.dxf > plan.dxf > Walls: both faces (one quad, one triangle) in one layer node
    final List<ImportedGeom> dxf = md.sceneGeom.getDeepMembers(ImportedGeom.class);
    assertEquals(1, dxf.size());
    assertEquals("Walls", dxf.get(0).getName());
    assertEquals(3, dxf.get(0).getGeom().getNumPrims(1));
    final AABox box = bounds(dxf);
    // Max x 4 and max y 3 come from the first face's corners; max z 1 comes from the second face,
    // which lies at height 1.
    assertEquals(4, box.getMaxX(), 1e-9);
    assertEquals(3, box.getMaxY(), 1e-9);
    assertEquals(1, box.getMaxZ(), 1e-9);

    // the imported geometry file: version, no images, geometry version, one material, one object
    final File geom = tmp.newFile("plan.geom");
    assertTrue(WriteVis.writeVis(md, geom));
    try (DataInputStream in = new DataInputStream(new FileInputStream(geom))) {
      assertEquals(WriteVis.Version.V0003.value(), in.readInt());
      assertEquals(0, in.readInt());
      assertEquals(thunderheadeng.scene3d.GeomWriter.CURR_VERSION, in.readInt());
      assertEquals(1, in.readInt());
      assertEquals("Walls", in.readUTF()); // the layer's material: name, attributes (one colour, no texture)
      assertTrue(in.readBoolean());
      assertEquals(1, in.readInt());
      // These four bytes are the single colour's value; only the layout around them is checked.
      in.skipBytes(4);
      assertTrue(!in.readBoolean());
      assertEquals(1, in.readInt());
    }

    importFile(app, "room.fds", FDS, new ImportPSM());
    final List<ImportedGeom> all = md.sceneGeom.getDeepMembers(ImportedGeom.class);
    all.removeAll(dxf);
    // The mesh block spans 0 to 10 in x and 0 to 5 in z, which sets the maxima checked below.
    assertEquals(3, all.size()); // the mesh and two obstructions
    final AABox fds = bounds(all);
    assertEquals(10, fds.getMaxX(), 1e-9);
    assertEquals(5, fds.getMaxZ(), 1e-9);
  }
}
