/*
 * Shows one JSON object's text in a scrolled text area and writes edits back as an undoable
 * change. Any document change marks the panel modified, init loads text and clears the flag, and
 * commit stores the text under the model's write lock with an undo entry.
 */
package merlin.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.actions.AMerlinOp;
import merlin.actions.UIHook;
import merlin.actions.Undo;
import merlin.data.JsonObj;
import merlin.data.MerlinData;

import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.guiPanel;

/** Panel used to view and edit JSON contents. **/ 

public class JsonPnl extends guiPanel implements IEditor<JsonObj>
{	public JsonPnl()
	{	d_textArea.getDocument().addDocumentListener(new DocumentListener() {
				// Insert, remove and attribute changes all count as an edit.
				public @Override void removeUpdate(DocumentEvent e)  { changed(e); }
				public @Override void insertUpdate(DocumentEvent e)  { changed(e); }
				public @Override void changedUpdate(DocumentEvent e) { changed(e); }

				private void changed(DocumentEvent e)
				{	setModified(true);
				}
			});

		JScrollPane pane=new JScrollPane(d_textArea);
		pane.setPreferredSize(new Dimension(300,200));
		add(pane,BorderLayout.CENTER);
	}
	/**
	 * Field initializers run before the constructor body, so the text area already exists when the
	 * listener is added.
	 */
	private final JTextArea d_textArea=new JTextArea();
	private boolean d_modified;

	public @Override void setModified(boolean m) { super.setModified(m); this.d_modified=m; }
	/**
	 * The panel counts as modified if either its own flag or the superclass flag is set.
	 */
	public @Override boolean isModified() 	  { return d_modified || super.isModified(); }
	public @Override guiPanel getEditorPanel() {return this;}

	public @Override JsonObj preview(JsonObj e) {return e;}

	public @Override void init(JsonObj entry)
	{	if(entry == null) setEnabled(false);

		else
		{	setEnabled(true);
			d_textArea.setText(entry.getJson());
			// setText fires the document listener, so the flag is cleared afterwards to keep
			// loading from counting as an edit.
			setModified(false);
		}
	}
	
	@Override public JsonObj commit(final JsonObj dataObj) 
	{	if(dataObj!=null)
			UIHook.run(this,"JsonPnl.commit",new AMerlinOp() {
				public @Override void run(MerlinApp ma, MerlinData md)
				{	Undo.begin(Intl.intl("Edit JSON Object"));
					md.beginWrite();
					try
					{	Undo.insertUndoEntry_restore(md, dataObj);
						dataObj.setJson(d_textArea.getText());
					}finally {Undo.end(MerlinApp.getApp().getData());md.endWrite();}
				}
			},2);
		
		// The flag is cleared even when dataObj is null and nothing was written.
		setModified(false);
		return dataObj;
	}
}
