// Stand-in for the Thunderhead CAD import library (not available): reads the 3DFACE and LINE entities of an
// ASCII DXF file into one node per layer, coloured by the AutoCAD colour index of the entity or its layer.
package thunderheadeng.cad.in;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.scene3d.geom.MatAttrs;

/**
 * Reads the file as pairs of code and value lines, starts a record at each code 0, and tracks the
 * current SECTION. LAYER records in TABLES give layer colours, made positive. In ENTITIES, the
 * corners of each 3DFACE and LINE are added to their layer, grouped by colour. A 3DFACE whose
 * fourth corner differs from its third becomes two triangles, 0,1,2 and 0,2,3. An entity colour of
 * 0 or 256, or none, takes its layer's colour, or 7 when the layer has none. Each layer becomes
 * one child node, and each colour group within it becomes one primitive that indexes its points in
 * order.
 */
class DxfReader {

   private static final int BY_LAYER = 256;

   /** the corners of one layer's faces (as triangles) and lines, by colour */
   private static class Layer {
      final Map<Color, List<Point3d>> tris = new LinkedHashMap<Color, List<Point3d>>();
      final Map<Color, List<Point3d>> lines = new LinkedHashMap<Color, List<Point3d>>();
   }

   /**
    * The file as a node (named by the file, under xform) with a child for each layer holding
    * entities; matFactory makes each layer's material.
    */
   static IGeomImportSession.Node read(File file, ITransform xform,
         BiFunction<String, IMatAttrs, IMaterial> matFactory) throws IOException
   {
      final Map<String, Integer> layerColors = new HashMap<String, Integer>();
      final Map<String, Layer> layers = new LinkedHashMap<String, Layer>();

      String section = null;
      for (final Map<Integer, String> rec : readRecords(file)) {
         final String type = rec.get(0);
         if ("SECTION".equals(type)) {
            section = rec.get(2);
         } else if ("ENDSEC".equals(type)) {
            section = null;
         } else if ("TABLES".equals(section) && "LAYER".equals(type) && rec.containsKey(2)) {
            layerColors.put(rec.get(2), Math.abs(intOf(rec, 62, 7)));
         } else if ("ENTITIES".equals(section) && ("3DFACE".equals(type) || "LINE".equals(type))) {
            final String name = rec.getOrDefault(8, "0");
            final Layer layer = layers.computeIfAbsent(name, n -> new Layer());
            int aci = intOf(rec, 62, BY_LAYER);
            if (aci == 0 || aci == BY_LAYER) {
               aci = layerColors.getOrDefault(name, 7);
            }
            final Color color = aciColor(aci);
            if ("LINE".equals(type)) {
               final List<Point3d> pts = layer.lines.computeIfAbsent(color, c -> new ArrayList<Point3d>());
               pts.add(corner(rec, 0));
               pts.add(corner(rec, 1));
            } else {
               final List<Point3d> pts = layer.tris.computeIfAbsent(color, c -> new ArrayList<Point3d>());
               final Point3d p0 = corner(rec, 0), p1 = corner(rec, 1), p2 = corner(rec, 2);
               final Point3d p3 = rec.containsKey(13) ? corner(rec, 3) : p2;
               pts.add(p0);
               pts.add(p1);
               pts.add(p2);
               if (!p3.equals(p2)) {
                  pts.add(p0);
                  pts.add(p2);
                  pts.add(p3);
               }
            }
         }
      }

      final IGeomImportSession.Node root = new IGeomImportSession.Node(file.getName(), xform, DisplayGeom.EMPTY);
      for (final Map.Entry<String, Layer> e : layers.entrySet()) {
         final String name = e.getKey();
         final IMaterial mat = matFactory == null ? null
               : matFactory.apply(name, new MatAttrs(aciColor(layerColors.getOrDefault(name, 7))));
         final List<DisplayGeom.Prim> prims = new ArrayList<DisplayGeom.Prim>();
         addPrims(prims, Mesh.TRIANGLES, e.getValue().tris, mat);
         addPrims(prims, Mesh.LINES, e.getValue().lines, mat);
         root.children.add(new IGeomImportSession.Node(name, TransformUtil.IDENTITY, new DisplayGeom(prims)));
      }
      return root;
   }

   private static void addPrims(List<DisplayGeom.Prim> prims, int primtype, Map<Color, List<Point3d>> byColor,
         IMaterial mat)
   {
      for (final Map.Entry<Color, List<Point3d>> e : byColor.entrySet()) {
         final List<Point3d> pts = e.getValue();
         final int[] indices = new int[pts.size()];
         for (int i = 0; i < indices.length; ++i) {
            indices[i] = i;
         }
         prims.add(new DisplayGeom.Prim(new Mesh(primtype, pts.toArray(new Point3d[pts.size()]), indices), mat,
               e.getKey()));
      }
   }

   /** The file's group code / value pairs, split into records at each code 0 (the first value of a code kept). */
   private static List<Map<Integer, String>> readRecords(File file) throws IOException
   {
      final List<Map<Integer, String>> recs = new ArrayList<Map<Integer, String>>();
      try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.ISO_8859_1)) {
         Map<Integer, String> rec = null;
         for (String codeLine; (codeLine = in.readLine()) != null;) {
            if (codeLine.trim().isEmpty()) {
               continue;
            }
            final String value = in.readLine();
            final int code;
            try {
               code = Integer.parseInt(codeLine.trim());
            } catch (NumberFormatException ex) {
               throw new IOException("Not an ASCII DXF file: " + file.getName());
            }
            if (value == null) {
               throw new IOException("Unexpected end of DXF file: " + file.getName());
            }
            if (code == 0) {
               rec = new HashMap<Integer, String>();
               recs.add(rec);
            }
            if (rec != null) {
               rec.putIfAbsent(code, value.trim());
            }
         }
      }
      return recs;
   }

   private static int intOf(Map<Integer, String> rec, int code, int def) throws IOException
   {
      return rec.containsKey(code) ? (int) number(rec, code) : def;
   }

   private static double number(Map<Integer, String> rec, int code) throws IOException
   {
      try {
         return Double.parseDouble(rec.getOrDefault(code, "0"));
      } catch (NumberFormatException ex) {
         throw new IOException("Bad DXF value for group code " + code + ": " + rec.get(code));
      }
   }

   /** corner i of an entity: group codes 10+i, 20+i, 30+i */
   private static Point3d corner(Map<Integer, String> rec, int i) throws IOException
   {
      return new Point3d(number(rec, 10 + i), number(rec, 20 + i), number(rec, 30 + i));
   }

   /** An AutoCAD colour index as a colour (the standard colours exactly, the others approximately). */
   static Color aciColor(int aci)
   {
      final Color[] standard = { Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.WHITE, new Color(128, 128, 128), new Color(192, 192, 192) };
      if (aci >= 0 && aci < standard.length) {
         return standard[aci];
      }
      if (aci >= 250 && aci <= 255) {
         final int g = 51 + (aci - 250) * 41;
         return new Color(g, g, g);
      }
      // 10..249: hue in steps of 15 degrees; the last digit sets brightness (pairs) and saturation (odd: half)
      final int shade = aci % 10;
      final float[] value = { 1f, 0.8f, 0.6f, 0.5f, 0.3f };
      return Color.getHSBColor(((aci / 10) - 1) * 15f / 360f, shade % 2 == 0 ? 1f : 0.5f, value[shade / 2]);
   }
}
