// Stand-in for the Thunderhead geometry library (not available): an axis-aligned box; also a search region.
package thunderheadeng.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.search.Containment;
import thunderheadeng.geometry.search.ITest;

/**
 * Starts with min at +infinity and max at -infinity, so the first added point sets both corners
 * and isValid stays false until then. set replaces both corners without ordering them. test gives
 * OUTSIDE when either box is empty, INSIDE when the box fits this one grown by tol, and INTERSECTS
 * otherwise.
 */
public class AABox implements ITest<AABox>, Serializable {

   private static final long serialVersionUID = 1L;

   private final Point3d d_min = new Point3d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
         Double.POSITIVE_INFINITY);
   private final Point3d d_max = new Point3d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
         Double.NEGATIVE_INFINITY);

   /** An empty box. */
   public AABox()
   {
   }

   /** The box around the two corners. */
   public AABox(Point3d a, Point3d b)
   {
      add(a);
      add(b);
   }

   public AABox(AABox other)
   {
      add(other);
   }

   public void set(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
   {
      d_min.set(minX, minY, minZ);
      d_max.set(maxX, maxY, maxZ);
   }

   public AABox add(Point3d p)
   {
      d_min.set(Math.min(d_min.x, p.x), Math.min(d_min.y, p.y), Math.min(d_min.z, p.z));
      d_max.set(Math.max(d_max.x, p.x), Math.max(d_max.y, p.y), Math.max(d_max.z, p.z));
      return this;
   }

   public AABox add(AABox b)
   {
      if (b.isValid()) {
         add(b.d_min);
         add(b.d_max);
      }
      return this;
   }

   /** false while nothing was added */
   public boolean isValid()
   {
      return d_min.x <= d_max.x && d_min.y <= d_max.y && d_min.z <= d_max.z;
   }

   public boolean isEmpty()
   {
      return !isValid();
   }

   public Point3d getMin()
   {
      return new Point3d(d_min);
   }

   public Point3d getMax()
   {
      return new Point3d(d_max);
   }

   public double getMinX()
   {
      return d_min.x;
   }

   public double getMinY()
   {
      return d_min.y;
   }

   public double getMinZ()
   {
      return d_min.z;
   }

   public double getMaxX()
   {
      return d_max.x;
   }

   public double getMaxY()
   {
      return d_max.y;
   }

   public double getMaxZ()
   {
      return d_max.z;
   }

   /** How box lies against this box grown by tol on every side. */
   public Containment test(AABox box, double tol)
   {
      if (!isValid() || !box.isValid()) {
         return Containment.OUTSIDE;
      }
      if (box.d_max.x < d_min.x - tol || box.d_min.x > d_max.x + tol
            || box.d_max.y < d_min.y - tol || box.d_min.y > d_max.y + tol
            || box.d_max.z < d_min.z - tol || box.d_min.z > d_max.z + tol) {
         return Containment.OUTSIDE;
      }
      if (box.d_min.x >= d_min.x - tol && box.d_max.x <= d_max.x + tol
            && box.d_min.y >= d_min.y - tol && box.d_max.y <= d_max.y + tol
            && box.d_min.z >= d_min.z - tol && box.d_max.z <= d_max.z + tol) {
         return Containment.INSIDE;
      }
      return Containment.INTERSECTS;
   }

   @Override
   public Containment test(AABox box)
   {
      return test(box, 0);
   }
}
