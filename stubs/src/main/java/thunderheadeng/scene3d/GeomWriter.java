// Stand-in for the Thunderhead 3D renderer's geometry writer (the renderer is not rebuilt): writes materials and
// display geometry in a plain binary form. References (material attributes, textures, images, and a
// primitive's material) go through out.writeObject, so the caller's ObjectOutput decides how they are stored.
package thunderheadeng.scene3d;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectOutput;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.scene3d.geom.MatChannel;
import thunderheadeng.scene3d.geom.Texture;

public class GeomWriter {

   /** the version of the form written */
   public static final int CURR_VERSION = 1;

   /** name, then the attributes as an object */
   public static void write(ObjectOutput out, IMaterial mat) throws IOException
   {
      out.writeUTF(mat.getName());
      out.writeObject(mat.getAttributes());
   }

   /** the channel count, then each channel's colour (RGBA bytes) and texture as an object */
   public static void write(ObjectOutput out, IMatAttrs attrs) throws IOException
   {
      out.writeInt(MatChannel.values().length);
      for (final MatChannel c : MatChannel.values()) {
         writeColor(out, attrs.getColor(c));
         out.writeObject(attrs.getTexture(c));
      }
   }

   /** the image as an object */
   public static void write(ObjectOutput out, Texture tex) throws IOException
   {
      out.writeObject(tex.image);
   }

   /**
    * The node's geometry (transformed) with the display props of each primitive: the edge and face
    * error (the tessellation tolerances the display used), the primitive count, then each primitive's
    * material as an object, colour (RGBA bytes), vertex count and corners (x, y, z floats).
    */
   public static void write(ObjectOutput out, IGeomNode node, IPropsSrc props, double edgeError,
         double faceError) throws IOException
   {
      final IGeom geom = node.flatten().getLocalGeom();
      if (!(geom instanceof DisplayGeom)) {
         throw new IOException("Cannot write geometry of type " + geom.getClass().getName());
      }

      out.writeFloat((float) edgeError);
      out.writeFloat((float) faceError);
      out.writeInt(geom.getNumPrims(7));

      int prim = 0;
      for (final DisplayGeom.Prim p : ((DisplayGeom) geom).getPrims()) {
         final int perPrim = p.mesh.primtype + 1;
         for (int i = 0; i < p.mesh.indices.length; i += perPrim, ++prim) {
            final IDisplayProps dp = props.get(prim);
            out.writeObject(dp.getMaterial());
            writeColor(out, dp.getColor());
            out.writeByte(perPrim);
            for (int j = 0; j < perPrim; ++j) {
               final Point3d v = p.mesh.vertices[p.mesh.indices[i + j]];
               out.writeFloat((float) v.x);
               out.writeFloat((float) v.y);
               out.writeFloat((float) v.z);
            }
         }
      }
   }

   private static void writeColor(ObjectOutput out, Color c) throws IOException
   {
      out.writeByte(c.getRed());
      out.writeByte(c.getGreen());
      out.writeByte(c.getBlue());
      out.writeByte(c.getAlpha());
   }
}
