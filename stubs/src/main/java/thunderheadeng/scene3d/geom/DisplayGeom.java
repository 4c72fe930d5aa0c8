// Stand-in for the Thunderhead 3D renderer's display geometry (the renderer is not rebuilt): primitives
// (meshes of lines, triangles or quads), each mesh with its material and colour.
package thunderheadeng.scene3d.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.geometry.objs.TransformInfo;
import thunderheadeng.geometry.objs.transform.ITransform;
import thunderheadeng.geometry.objs.transform.MatrixXform;

public class DisplayGeom implements IGeom, IPropsSrc, Serializable {

   private static final long serialVersionUID = 1L;

   public static final DisplayGeom EMPTY = new DisplayGeom(Collections.<Prim> emptyList());

   /** A mesh of primitives shown in a material (may be null) and colour. */
   public static class Prim implements IDisplayProps, Serializable {

      private static final long serialVersionUID = 1L;

      public final Mesh mesh;
      public final IMaterial material;
      public final Color color;

      public Prim(Mesh mesh, IMaterial material, Color color)
      {
         this.mesh = mesh;
         this.material = material;
         this.color = color;
      }

      @Override
      public IMaterial getMaterial()
      {
         return material;
      }

      @Override
      public Color getColor()
      {
         return color;
      }
   }

   private final List<Prim> d_prims;

   public DisplayGeom(List<Prim> prims)
   {
      d_prims = new ArrayList<Prim>(prims);
   }

   public List<Prim> getPrims()
   {
      return Collections.unmodifiableList(d_prims);
   }

   /** A moved copy. */
   public DisplayGeom transform(ITransform xform)
   {
      final Matrix4d m = xform.getMatrix();
      final List<Prim> prims = new ArrayList<Prim>();
      for (final Prim p : d_prims) {
         final Point3d[] verts = new Point3d[p.mesh.vertices.length];
         for (int i = 0; i < verts.length; ++i) {
            verts[i] = Util3D.xform(m, p.mesh.vertices[i]);
         }
         prims.add(new Prim(new Mesh(p.mesh.primtype, verts, p.mesh.indices), p.material, p.color));
      }
      return new DisplayGeom(prims);
   }

   @Override
   public IGeom transform(TransformInfo transform)
   {
      return transform.isIdentity() ? this : transform(new MatrixXform(transform.getMatrix()));
   }

   @Override
   public AABox getBoundingBox(AABox box)
   {
      for (final Prim p : d_prims) {
         for (final Point3d v : p.mesh.vertices) {
            box.add(v);
         }
      }
      return box;
   }

   @Override
   public int getNumPrims(int primTypes)
   {
      int n = 0;
      for (final Prim p : d_prims) {
         if ((primTypes & Mesh.typeBit(p.mesh.primtype)) != 0) {
            n += p.mesh.getNumPrims();
         }
      }
      return n;
   }

   @Override
   /** the props of the prim-th primitive (counting every primitive of every Prim, in order) */
   public IDisplayProps get(int prim)
   {
      for (final Prim p : d_prims) {
         if (prim < p.mesh.getNumPrims()) {
            return p;
         }
         prim -= p.mesh.getNumPrims();
      }
      throw new IndexOutOfBoundsException("no primitive " + prim);
   }
}
