/*
 * Lets a user pick an image file for an ImageBtn when it fires an action. The single shared
 * listener opens a file chooser with the material file filters, loads the chosen file and puts it
 * on the button.
 */
package merlin.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import merlin.MerlinApp;
import merlin.data.MerlinData;
import merlin.data.material.MaterialDB;

import thunderheadeng.gui.ImageBtn;
import thunderheadeng.gui.guiFileChooser;
import thunderheadeng.image.IImage;

/** Fires if action event source is ImageBtn and sets user chosen image, prompting users with a file chooser **/
public class ImageBtnListener implements ActionListener
{	//static singleton
	public static final ImageBtnListener INSTANCE = new ImageBtnListener();

	public @Override void actionPerformed(ActionEvent e) 
	{	Object o=e.getSource();
		// Events from any other kind of source are ignored.
		if(o instanceof ImageBtn) chooseNewImage((ImageBtn)o);
	}
	
	public boolean chooseNewImage(final ImageBtn b)
	{	MerlinApp ma = MerlinApp.getApp();
		MerlinData md = ma.getData();

		final guiFileChooser chooser = guiUtil.getChooser(
				"LastDir.Open",Optional.empty(),
				md.materials.getFileFilters());
		int ans = chooser.showOpenDialog(SwingUtilities.getWindowAncestor(b));

		// Cancel or close returns false and leaves the button untouched.
		if(JFileChooser.APPROVE_OPTION!=ans) return false;

		final IImage img = MaterialDB.loadImage(chooser.getSelectedFile().getAbsolutePath());
		// A file that fails to load returns false.
		if(img==null) return false;

		// The button is only marked modified when a different image object results; true is still
		// returned either way.
		if(img!=b.getImage())
		{	b.setImage(img);
			b.setModified(true);
		}
		return true;
	}
}
