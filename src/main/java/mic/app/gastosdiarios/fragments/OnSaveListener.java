/*
 * Callback the activity calls to trigger a save; FragmentTransfer registers one through
 * setSaveTransfer that runs its saveTransfer.
 */
package mic.app.gastosdiarios.fragments;

import java.io.Serializable;

public interface OnSaveListener extends Serializable {
	
	/**
	 * Takes no arguments, so the implementation reads everything it saves from its own form views.
	 */
	void save();
	
}
