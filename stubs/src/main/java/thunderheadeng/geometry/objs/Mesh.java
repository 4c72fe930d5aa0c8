// Stand-in for the Thunderhead geometry library (not available): indexed primitives.
package thunderheadeng.geometry.objs;

import java.io.Serializable;

import javax.vecmath.Point3d;

public class Mesh implements Serializable {

   private static final long serialVersionUID = 1L;

   public static final int LINES = 1;
   public static final int TRIANGLES = 2;
   public static final int QUADS = 3;

   /** LINES, TRIANGLES or QUADS */
   public final int primtype;
   public final Point3d[] vertices;
   /** vertex numbers, 2, 3 or 4 a primitive */
   public final int[] indices;

   /** The bit of a primitive type in a mask of kinds: 1 faces (triangles, quads), 2 lines, 4 points. */
   public static int typeBit(int primtype)
   {
      return primtype == LINES ? 2 : 1;
   }

   /** how many primitives (lines, triangles or quads) */
   public int getNumPrims()
   {
      return indices.length / (primtype + 1);
   }

   public Mesh(int primtype, Point3d[] vertices, int[] indices)
   {
      this.primtype = primtype;
      this.vertices = vertices;
      this.indices = indices;
   }
}
