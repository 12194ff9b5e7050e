/*
 * Callback interface that hands an implementer a new text string through changeText.
 */
package com.jaltevik.veditor_arabic;

public interface TextEditAction {
	public void changeText(String text);
}
