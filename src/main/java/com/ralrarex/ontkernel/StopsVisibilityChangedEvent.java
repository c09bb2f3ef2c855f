/*
 * Immutable event that carries a single checked flag for stop visibility.
 */
package com.ralrarex.ontkernel;

public class StopsVisibilityChangedEvent
{

	private final boolean mChecked;
	public StopsVisibilityChangedEvent(boolean checked)
	{
		mChecked = checked;
	}
	public boolean isChecked()
	{
		return mChecked;
	}
	
	

}
