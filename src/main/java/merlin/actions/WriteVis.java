/*
 * Exports the scene's background images and imported geometry to one binary file, saving the
 * images as PNG files in the same folder. The run action asks the user for the target file, then
 * writeVis holds a read lock on the data while it writes a version number, the image records and
 * the geometry section. writeGeom first collects the distinct materials, by identity, into an
 * ordered map and writes them through MatlWriter. It then writes each geometry through
 * MatlRefWriter, which replaces every material with its index in that map, so the material list
 * must be complete before the geometry is written.
 */
package merlin.actions;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Matrix4d;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.MerlinPrefs;
import merlin.data.ImportedGeom;
import merlin.data.MerlinData;
import merlin.data.image.BGImage;
import merlin.gui.guiUtil;

import thunderheadeng.image.HashableImage;
import thunderheadeng.image.IImage;
import thunderheadeng.image.Image;
import thunderheadeng.io.DataOutputProxy;
import thunderheadeng.io.FileSystem;
import thunderheadeng.io.streamsrc.IStreamSrc;
import thunderheadeng.scene3d.GeomWriter;
import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.scene3d.geom.Texture;
import thunderheadeng.util.LinkedIdentityHashMap;

public class WriteVis extends AMerlinOp
{
	/**
	 * Returns false when there is nothing to export or when writing throws. Otherwise it returns
	 * true, and endRead runs on every path.
	 */
	public static boolean writeVis(final MerlinData data, final File visFile)
	{
		data.beginRead();
		
		try
		{
			final Collection<BGImage> images =
				data.sceneGeom.getDeepMembers(BGImage.class);
			final Collection<ImportedGeom> importedGeom =
				data.sceneGeom.getDeepMembers(ImportedGeom.class);
			
			// With no images and no geometry, no file is created at all.
			if (images.isEmpty() && importedGeom.isEmpty())
			{
				return false;
			}
			
			DataOutputStream dos = null;
			
			try
			{
				dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(visFile)));
				// The header is Version.curr().value(); with V0003 as the last constant this
				// writes 3.
				dos.writeInt(Version.curr().value());
				
				writeBGImages(visFile, dos, images);
				
				writeGeom(visFile, dos, importedGeom);
			}
			catch(final Exception ex)
			{
				ex.printStackTrace();
				
				return false;
			}
			finally
			{
				if (null != dos)
				{
					try
					{
						// A failure while closing is only printed, and the method still returns
						// true.
						dos.close();
					}
					catch(final Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		finally
		{
			data.endRead();
		}
		
		return true;
	}
	
	/**
	 * Writes an image to the specified directory (if it does not yet exist) and returns a relative
	 * path for the image.
	 * 
	 * @param outDir where to write the image
	 * @param errorNamePrefix unique prefix name if the image must be moved (e.g. the ImportedGeom's name)
	 * @param image the image to write out
	 * @return a path relative to outDir for the image
	 */
	public static String writeImage(final File outDir, final String errorNamePrefix, final IImage image)
	{
		// Only the last component of the image's path is kept, so the image is always placed
		// directly in outDir, whatever its source folder was.
		final String filename = new File(image.getFilename()).getName();
		final File imgFile = new File(outDir, filename);
		
		if (!imgFile.exists())
		{
			System.out.printf("Saving image %s...", filename);
			
			image.save(imgFile.getAbsolutePath(), IImage.PNG);
			
			System.out.println("Done");
		}
		else if (getWriteAlternateImage(image, imgFile))
		{
			// The name is the prefix's hashCode plus the image size, so a 800x600 image gives
			// "<hash>-800x600.png".
			final String altFilename =
				String.format(
					"%d-%dx%d.png",
					errorNamePrefix.hashCode(),
					image.getWidth(),
					image.getHeight());
			final File alternateFile = new File(outDir, altFilename);
			
			System.out.printf(
				"A file called \"%s\" already exists! Using alternate name \"%s\"%n",
				filename,
				altFilename);
			
			image.save(alternateFile.getPath(), IImage.PNG);
			
			return altFilename;
		}
		
		return filename;
	}
	
	/**
	 * Returns true when the existing file cannot be loaded or differs from image. Returns false
	 * only when it loads and HashableImage reports it equal.
	 */
	private static boolean getWriteAlternateImage(final IImage image, final File imgFile)
	{
		final String file = imgFile.getPath();
		final IStreamSrc src =
			FileSystem.INSTANCE.getStreamSrc(
				file,
				3);
		
		try
		{
			final Image orig = Image.load(file, src);
			final HashableImage hashImg = new HashableImage(orig);
			
			if (!hashImg.equals(image))
			{
				return true;
			}
			
			// the images are the same
			System.out.printf(
				"Image \"%s\" already exists and is equal. Write skipped.%n",
				imgFile.getName());
		}
		catch (IOException e)
		{
			// loading it got an error. write it
			
			e.printStackTrace();
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Writes the image count first. Each record then holds the relative filename as
	 * null-terminated chars, the opacity as a float and the 16 entries of the local-to-world
	 * matrix. Always returns true.
	 */
	private static boolean writeBGImages(
		final File visFile,
		final DataOutputStream dos,
		final Collection<BGImage> images)
		throws IOException
	{
		final File outDir = visFile.getParentFile();
		
		dos.writeInt(images.size());
		
		for(final BGImage img :images)
		{
			final String filename = writeImage(outDir, img.getName(), img.getImage());
			final Matrix4d m = img.getLWXform();
			
			writeString(dos, filename);
			dos.writeFloat(img.getOpacity());
			
			for(int nRow = 0; 4 > nRow; ++nRow)
			{
				for(int nCol = 0; 4 > nCol; ++nCol)
				{
					// The matrix is written row by row, with each double narrowed to a float.
					dos.writeFloat((float)m.getElement(nRow, nCol));
				}
			}
		}
		
		return true;
	}
	
	private static void writeGeom(
		final File visFile,
		final DataOutputStream dos,
		final Collection<ImportedGeom> importedGeom)
		throws IOException
	{
		// write the version
		dos.writeInt(GeomWriter.CURR_VERSION);
		
		// now aggregate all materials
		final Map<IMaterial,Integer> matIDs =
			new LinkedIdentityHashMap<IMaterial,Integer>();
		
		// Ids are given in first-seen order (0, 1, 2, …). Because the map compares by identity,
		// two equal but separate material instances get separate ids. Primitives without a
		// material get no entry.
		for(final ImportedGeom geom :importedGeom)
		{
			final IPropsSrc props = geom.getDisplayProps();
			final int numPrims = geom.getGeom().getNumPrims(7);
			for(int nPrim = 0; numPrims > nPrim; ++nPrim)
			{
				final IMaterial mat = props.get(nPrim).getMaterial();
				if (null != mat)
				{
					Integer id = matIDs.get(mat);
					if (null == id)
					{
						matIDs.put(mat, matIDs.size());
					}
				}
			}
		}
		
		final File outDir = visFile.getParentFile();
		
		dos.flush();
		
		// write the materials
		{
			final MatlWriter out = new MatlWriter(dos, outDir);
			
			// The material count precedes the materials, in the map's insertion order, so each
			// material's position in the file equals its id.
			out.writeInt(matIDs.size());
			
			for(final IMaterial m :matIDs.keySet())
			{
				GeomWriter.write(out, m);
			}
			
			out.flush();
		}
		
		dos.flush();
		
		// write the obj record
		{
			final MatlRefWriter out = new MatlRefWriter(dos, matIDs);
			// The geometry count comes first; each geometry is written with the edge and face
			// error tolerances from the display preferences.
			out.writeInt(importedGeom.size());
			for(final ImportedGeom geom :importedGeom)
			{
				GeomWriter.write(
					out,
					geom.getGeom(),
					geom.getDisplayProps(),
					MerlinPrefs.getDouble(MerlinPrefs.DISPLAY_EDGE_ERROR),
					MerlinPrefs.getDouble(MerlinPrefs.DISPLAY_FACE_ERROR));
			}
			
			out.flush();
		}
	}
	
	/**
	 * Each channel is written as one byte, in red, green, blue, alpha order.
	 */
	private static void writeColor(final DataOutput dos, final java.awt.Color clr)
		throws IOException
	{
		dos.writeByte(clr.getRed());
		dos.writeByte(clr.getGreen());
		dos.writeByte(clr.getBlue());
		dos.writeByte(clr.getAlpha());
	}
	
	/**
	 * Each char takes two bytes. A terminating zero char marks the end, since no length is
	 * written.
	 */
	private static void writeString(final DataOutput dos, final String s) throws IOException
	{
		dos.writeChars(s);
		dos.writeChar(0);
	}
	
	/**
	 * Registers this action with its menu text.
	 */
	public static final UIHook UI_HOOK = new UIHook(new WriteVis(),
		Intl.intl("Save Imported Geometry file...,-,Write Imported Geometry file"));
	
	@Override
	public void run(final MerlinApp app, final MerlinData data)
	{
		// The suggested name ends in ".geom"; a null result means the dialog was cancelled.
		final File visFile =
			guiUtil.getSaveFile(
				app,
				data,
				"LastDir.Open",
				data.getNewFilename(".geom"),
				"geom",
				Intl.intl("Egress Geom Files"));
		
		if (null == visFile)
		{
			return;
		}
		
		// Any false result, including "nothing to export", is shown to the user as a file error.
		if (!writeVis(data, visFile))
		{
			app.error(
				Intl.intl("File Error"),
				String.format(Intl.intl("Could not write file: %s"), visFile.getAbsolutePath()));
		}
	}

	//@formatter:off
	private abstract static class ObjectWriter extends DataOutputProxy implements ObjectOutput
	//@formatter:on
	{
		public ObjectWriter(final DataOutput out)
		{
			super(out);
		}
		
		/**
		 * Flush and close are passed on only when the wrapped output supports them; otherwise they
		 * do nothing.
		 */
		@Override
		public void flush() throws IOException
		{
			if (getOutput() instanceof Flushable)
			{
				((Flushable)getOutput()).flush();
			}
		}
		
		@Override
		public void close() throws IOException
		{
			if (getOutput() instanceof Closeable)
			{
				((Closeable)getOutput()).close();
			}
		}
	}
	
	private static class MatlWriter extends ObjectWriter
	{
		private final File d_outDir;
		
		public MatlWriter(final DataOutput out, final File outDir)
		{
			super(out);
			d_outDir = outDir;
		}
		
		/**
		 * A boolean presence flag comes first, so a reader knows whether data follows. Material
		 * attributes and textures go to GeomWriter. Images are saved beside the output file, with
		 * their own name as the prefix for an alternate name, and the relative filename is
		 * written.
		 */
		@Override
		public void writeObject(final Object obj) throws IOException
		{
			writeBoolean(null != obj);
			if (null == obj)
			{
				return;
			}
			else if (obj instanceof IMatAttrs)
			{
				final IMatAttrs matl = (IMatAttrs)obj;
				GeomWriter.write(this, matl);
			}
			else if (obj instanceof Texture)
			{
				final Texture tx = (Texture)obj;
				GeomWriter.write(this, tx);
			}
			else if (obj instanceof IImage)
			{
				final IImage img = (IImage)obj;
				final String filename = new File(img.getFilename()).getName();
				final String imgNewFilename = writeImage(d_outDir, filename, img);
				
				WriteVis.writeString(getOutput(), imgNewFilename);
			}
			else
			{
				assert (false);
			}
		}
	}
	
	private static class MatlRefWriter extends ObjectWriter
	{
		private final Map<IMaterial,Integer> d_matIds;
		
		public MatlRefWriter(final DataOutput out, final Map<IMaterial,Integer> matIds)
		{
			super(out);
			d_matIds = matIds;
		}
		
		/**
		 * Writes the material's index from the shared map instead of its contents. For example,
		 * the second distinct material seen is written as 1. Null is written as -1.
		 */
		@Override
		public void writeObject(final Object obj) throws IOException
		{
			if (null != obj)
			{
				assert (obj instanceof IMaterial);
				final IMaterial mat = (IMaterial)obj;
				final Integer id = d_matIds.get(mat);
				assert (null != id);
				writeInt(id);
			}
			else
			{
				writeInt(-1);
			}
		}
	}
	
	//@formatter:off
	public static enum Version
	//@formatter:on
	{
		//@formatter:off
		V0001, 
		V0002, 
		V0003;
		//@formatter:on
		
		static Version curr()
		{
			// The newest version is always the last constant, so new versions must be added at the
			// end.
			return values()[values().length - 1];
		}
		
		public int value()
		{
			// Values are 1-based: V0001 is 1 and V0003 is 3.
			return ordinal() + 1;
		}
	};
}
