/*
 * Callback interface with one method, requestFrameLoad, taking no arguments and returning nothing.
 */
package com.jaltevik.veditor_arabic;

public interface FrameLoadAction {
	public void requestFrameLoad();
}
