/*
 * Save action that always prompts for a file name before writing the model, even when the model
 * already has one.
 */
package merlin.actions;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.data.MerlinData;

public class SaveAs extends AMerlinOp {

	public static final UIHook UI_HOOK = new UIHook(new SaveAs(), Intl.intl("Save &As...,-,Save model as,Save the current model to a new file"));

	@Override
	public void run(MerlinApp app, MerlinData data) { 
		Save.saveToFile(app, data, true);
	}

}
