/*
 * Two-method contract for views that can be shown and hidden.
 */
package com.evvaria.discovery;

public interface ViewBaseAction {
	
	void show();
	
	void hide();
	
}
