/*
 * Holds a boolean that reports its changes to one callback: the object listens to its own
 * PropertyChangeSupport, so setStatus fires an event back into propertyChange, which runs the
 * action.
 */
package com.ti.et.phoenix.license.utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class TIBooleanProperty implements PropertyChangeListener
{
	private boolean status;
    private final PropertyChangeSupport pcs;
    
    private TIPropertyCallback action;

    public TIBooleanProperty(boolean status)
    {
        this.pcs = new PropertyChangeSupport(this);
        this.status = status;
        pcs.addPropertyChangeListener(this);
    }

    public void setAction(TIPropertyCallback action)
    {
    	this.action = action;
    }
    
    public void setStatus(boolean status)
    {
        boolean old = this.status;
        this.status = status;
        // PropertyChangeSupport fires nothing when old and new are equal, so setting true over
        // true does not run the action.
        pcs.firePropertyChange("status", old, status);
    }

    public boolean isStatus()
    {
        return status;
    }

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		this.action.call();
	}
}
