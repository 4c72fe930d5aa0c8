// Stand-in for the Thunderhead geometry library (not available): helpers on geometry objects.
package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

public class GeomUtil {

   /** Options of getLineSegs: none yet; 0 gives the closed loop. */
   public static List<LineSeg> getLineSegs(int options, List<Point3d> pts)
   {
      final List<LineSeg> segs = new ArrayList<LineSeg>();
      for (int i = 0; i < pts.size(); ++i) {
         segs.add(new LineSeg(pts.get(i), pts.get((i + 1) % pts.size())));
      }
      return segs;
   }

   /** The face as triangles within relTol. */
   public static List<Triangle> convertToTriangles(double relTol, IFace face)
   {
      final Mesh mesh = face.triangulate(relTol);
      final List<Triangle> tris = new ArrayList<Triangle>();
      for (int i = 0; i < mesh.indices.length; i += 3) {
         tris.add(new Triangle(mesh.vertices[mesh.indices[i]], mesh.vertices[mesh.indices[i + 1]],
               mesh.vertices[mesh.indices[i + 2]]));
      }
      return tris;
   }
}
