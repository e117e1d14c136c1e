package com.ti.et.phoenix.license.oauth.ui;

import com.ti.et.phoenix.license.utils.TIBooleanProperty;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Links the licensing logic to a UI login dialog: the UI reports button clicks through the
 * callbacks and implements showing and closing.
 */
public abstract class OAuthLogInDialogBridge {

	private static final Logger LOG = Logger.getLogger(OAuthLogInDialogBridge.class.getName());
	/**
	 * Starts false, so the SignIn button begins disabled until the UI or logic sets it.
	 */
	private TIBooleanProperty signInButtonProperty;
	private OAuthCallback btnSignInCallback;
	private OAuthCallback closeCallback;

	/**
	 * Default constructor. The SignIn button property starts disabled.
	 */
	public OAuthLogInDialogBridge() {
		signInButtonProperty = new TIBooleanProperty(false);
	}

	/**
	 * Property to define if SignIn button should be enabled or disabled.
	 * 
	 * @return Property containing the value of SignIn button
	 */
	public TIBooleanProperty signInButtonProperty() {
		return this.signInButtonProperty;
	}

	/**
	 * Replaces the signInButton property.
	 * 
	 * @param status
	 *            The (new) property to set
	 * @return Always true
	 */
	public boolean setSignInButtonProperty(TIBooleanProperty status) {
		// Replaces the property object itself, so listeners bound to the earlier property no
		// longer see changes.
		this.signInButtonProperty = status;
		return true;
	}
	
	/**
	 * Sets the Callback action on click.
	 * 
	 * @param btnAction
	 *            Callback
	 */
	public void setBtnSignInCallback(OAuthCallback btnAction) {
		this.btnSignInCallback = btnAction;
	}

	/**
	 * Calls for the SignIn action to be executed.
	 */
	public void btnSignInCalled() {
		// Clicks made before a callback is registered are ignored silently.
		if (this.btnSignInCallback != null) {
			LOG.log(Level.FINEST, "SignIn requested.");
			this.btnSignInCallback.call(/* No arguments */);
		}
	}
	
	/**
	 * Sets the Callback action on closing the dialog.
	 * 
	 * @param closeCallback callback
	 */
	public void setCloseCallback(OAuthCallback closeCallback) {
		this.closeCallback = closeCallback;
	}

	/**
	 * Calls for the dialog to be closed (external and user-request).
	 */
	public void closeDialogCalled() {
		// Both an external close and a user close land here; without a registered callback nothing
		// happens.
		if (this.closeCallback != null) {
			LOG.log(Level.FINEST, "Close dialog requested.");
			this.closeCallback.call(/* No arguments */);
		}
	}
	
	// ================================================================================================================
	// == Bridge Methods
	// ================================================================================================================

	/**
	 * Calls for the Login Dialog to be shown.
	 */
	public abstract void showDialog();
	
	/**
	 * Called to close the Login Dialog.
	 */
	public abstract void closeDialog();
	
}
