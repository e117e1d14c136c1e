package com.ti.et.phoenix.license.oauth.ui;

/**
 * Bridge between the licensing logic and a specific UI subsystem for the
 * proxy dialog. The UI implements showing and closing the dialog and reports
 * the OK action through the callback.
 *
 */
public abstract class OAuthProxyDialogBridge {
	
	/**
	 * Null until set; btnOkCalled skips the call in that case.
	 */
	private OAuthCallback btnOkCallback;

	/**
	 * Default constructor.
	 */
	public OAuthProxyDialogBridge() {
	}

	/**
	 * Return the callback to the OK Button.
	 * 
	 * @return OK Button callback
	 */
	public OAuthCallback getBtnOkCallback() {
		return btnOkCallback;
	}

	/**
	 * Sets the Callback action on click.
	 * 
	 * @param btnAction
	 *            Callback
	 */
	public void setBtnOkCallback(OAuthCallback btnAction) {
		this.btnOkCallback = btnAction;
	}
	
	/**
	 * Calls the action associated to the Ok Button, with the proxy's user name and password.
	 */
	public void btnOkCalled(String username, String password) {
		if (this.btnOkCallback != null) {
			// Arguments reach the callback in this order: user name first, then password.
			this.btnOkCallback.call(username, password);
		}
	}

	// ================================================================================================================
	// == Bridge Methods
	// ================================================================================================================

	/**
	 * Calls for the Proxy Dialog to be shown.
	 * 
	 * @param wasAuthenticationFailure True when the proxy refused the credentials given before
	 */
	public abstract void showDialog(boolean wasAuthenticationFailure);
	
	/**
	 * Calls for the Proxy Dialog to be closed.
	 */
	public abstract void closeDialog();

}
