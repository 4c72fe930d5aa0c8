/*
 * Edits the JSON objects held by the model in a ManagerDlg list, using a JsonPnl as the editor.
 * init must be called to supply the manager, which enables the New action. Delete is enabled only
 * while a list entry is selected. New objects are added through addJson, which appends them to the
 * model as one undoable step.
 */
package merlin.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.actions.AMerlinOp;
import merlin.actions.AddObject;
import merlin.actions.UIHook;
import merlin.actions.Undo;
import merlin.data.JsonObj;
import merlin.data.MerlinData;
import merlin.unitsystem.UnitSystem;

import thunderheadeng.gui.IEditor;

/** JSON GUI Editor **/
public class JsonDlg extends ManagerDlg<JsonObj,ManagerDlg.IManager<JsonObj>>
{	private final IEditor<JsonObj> d_editor = new JsonPnl();
	/**
	 * updateActions treats index 0 as New and index 1 as Delete.
	 */
	private final Action[] d_actions = new Action[]{new NewAction(), new DeleteAction()};
	private IManager<JsonObj> d_mgr;

	public JsonDlg(JFrame owner, UnitSystem us)
	{	super(owner, Intl.intl("Edit JSON Objects"));
		updateActions();
	}

	protected @Override boolean validateEditor(IEditor<JsonObj> ed, boolean forceImmediate, boolean validateApp) 
	{	boolean originallyModified=d_editor.isModified();
		if(!super.validateEditor(ed, forceImmediate, validateApp)) return false;
		
		//edit is valid so now validate JSON
		if(originallyModified) 
		{	int ix = getList().getSelectedIx();
			JsonObj obj = getList().getItem(ix);
			if(obj!=null && !validateJson(obj, forceImmediate, validateApp)) return false;
		}
		return true;
	}

	/** Subclass hook to validate JSON obj before return (JSON-specific checks). Return false not to allow **/
	protected boolean validateJson(JsonObj obj, boolean forceImmediate, boolean validateApp) { return true; }

	public void updateActions()
	{	d_actions[0].setEnabled(d_mgr!=null);
		d_actions[1].setEnabled(d_mgr!=null && getList().getSelectedIx()>-1);
	}

	public @Override void valueChanged(ListSelectionEvent e)
	{	super.valueChanged(e);
		updateActions();
	}

	public void init(final MerlinData md, IManager<JsonObj> mgr, JsonObj selectedObj)
	{	d_mgr=mgr;
		super.init(md, d_mgr, d_editor, d_actions);
		updateActions();
		// Selecting is done after init so the list is already filled from the manager.
		if(selectedObj!=null) getList().select(selectedObj);
	}

	private class NewAction extends AbstractAction
		{	public NewAction() { super(Intl.intl("New...")); }
			public @Override void actionPerformed(ActionEvent e)
			{	if(!preSave()) return;

				// The one-element array carries the created object out of the anonymous operation.
				final JsonObj newJson[] = new JsonObj[1];
				AMerlinOp op=new AMerlinOp() {
						public @Override void run(MerlinApp ma, MerlinData md)
						{	md.beginWrite();
							try
							{	newJson[0] = addJson(md, null);
							}finally {md.endWrite();}
						}};
				UIHook.run(UIHook.getComponent(e),"JsonDlg.NewAction",op,2);
				assert newJson[0]!=null;
				getList().updateModelView(d_mgr);
				getList().select(newJson[0]);
				// Cleared after selecting, so loading the new object into the editor does not
				// count as a user edit.
				d_editor.getEditorPanel().setModified(false);
				updateActions();
			}
		}

	public static JsonObj addJson(final MerlinData md, JsonObj startFrom)
	{	JsonObj newJson;
		Undo.begin(Intl.intl("New JSON Object"));
		try
		{	newJson = startFrom!=null ? startFrom.clone() : new JsonObj();
			// Passing the member count as the index appends the new object at the end of md.json.
			AddObject.add(md, md.json, md.json.getMembers().size(), newJson);
		}finally {Undo.end(md);}
		return newJson;			
	}	
}
