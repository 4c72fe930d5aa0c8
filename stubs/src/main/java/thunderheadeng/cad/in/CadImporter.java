// Stand-in for the Thunderhead CAD import library (not available): the formats read (ASCII DXF only),
// as extension and description pairs.
package thunderheadeng.cad.in;

public class CadImporter {

   public static String[] getSupportedFileFormats()
   {
      return new String[] { "dxf", "AutoCAD DXF File" };
   }
}
