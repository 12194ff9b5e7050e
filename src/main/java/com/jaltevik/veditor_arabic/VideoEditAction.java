/*
 * Callback interface for applying filters, removing a BaseClip, selecting items, redrawing views
 * and changing position.
 */
package com.jaltevik.veditor_arabic;

import com.jaltevik.veditor_arabic.clips.BaseClip;

public interface VideoEditAction {
	public void applyFilter(int index);
	public void removeClip(BaseClip clip);
	public void finishLoading();
	public void selectItem(int index, int type);
	public boolean showTimeline();
	public void reDrawView();
	public void changePos(int pos);
}
