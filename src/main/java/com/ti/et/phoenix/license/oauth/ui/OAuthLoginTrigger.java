package com.ti.et.phoenix.license.oauth.ui;

import com.ti.et.phoenix.license.exceptions.OAuthException;
import com.ti.et.phoenix.license.oauth.OAuthTriggerInterface;
import com.ti.et.phoenix.license.oauth.request.OAuthLoginRequest;
import com.ti.et.phoenix.license.oauth.socket.OAuthSocketListener;
import com.ti.et.phoenix.license.utils.TIBooleanProperty;
import com.ti.et.phoenix.license.utils.TIPropertyCallback;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Drives the OAuth login: the dialog's SignIn starts the socket listener, and the listener's
 * finished status decides whether the dialog closes.
 */
public class OAuthLoginTrigger implements OAuthTriggerInterface {

	private static final Logger LOG = Logger.getLogger(OAuthLoginTrigger.class.getName());
	private final OAuthLoginRequest request;
	private final OAuthSocketListener socketListener;
	private final OAuthLogInDialogBridge logInDialogBridge;
	private String loginURL;
	private final TIBooleanProperty finishedSocketListener;
	/**
	 * Set once the dialog starts closing, so a late listener result is ignored rather than
	 * handled.
	 */
	private boolean isClosing;

	public OAuthLoginTrigger(OAuthLogInDialogBridge logInDialogBridge, OAuthLoginRequest request, OAuthSocketListener socketListener) {
		this.isClosing = false;
		this.request = request;
		this.socketListener = socketListener;
		finishedSocketListener = new TIBooleanProperty(false);
		// Every status change on the property runs finishedSocketListenerEvent, including the
		// reset to false.
		TIPropertyCallback socketListenerCallback = this::finishedSocketListenerEvent;
		finishedSocketListener.setAction(socketListenerCallback);

		// The callbacks ignore their arguments; the bridge calls them with none.
		OAuthCallback btnSignInCallback = (String... args) -> this.signInRequested();
		OAuthCallback btnCloseCallback = (String... args) -> this.closingDialog();
		logInDialogBridge.setBtnSignInCallback(btnSignInCallback);
		logInDialogBridge.setCloseCallback(btnCloseCallback);

		// Assigned after registration; the callbacks only reach this field when a click comes in
		// after construction.
		this.logInDialogBridge = logInDialogBridge;
	}

	/**
	 * Updates the status value for the Socket Listener. It is used to realize
	 * when a successful response has been received.
	 * 
	 * @param status
	 *            New status value
	 */
	@Override
	public void updateSocketListenerStatus(boolean status) {
		this.finishedSocketListener.setStatus(status);
	}

	/**
	 * Triggers the beginning of the Oauth process, by showing the dialog.
	 */
	@Override
	public void triggerOAuthProcess() {
		this.logInDialogBridge.showDialog();
	}

	/**
	 * Calls the execution of the Socket Listener or launches the browser.
	 * 
	 * @throws OAuthException
	 *             Error while launching the process
	 */
	private void callOAuthSocketListener() throws OAuthException {
		LOG.log(Level.FINEST, "Calling the socket listener");
		// The URL is generated and the listener started only on the first SignIn; later clicks
		// reuse that URL and only reopen the browser.
		if (this.loginURL == null) {
			this.loginURL = this.request.generateOAuthURL();
			/*
			 * This trigger is passed as the callback target, so it is informed
			 * asynchronously when the socket listener finishes.
			 */
			this.socketListener.executeSocketListener(this.loginURL, this);
		} else {
			LOG.log(Level.FINEST, "Opening browser");
			this.socketListener.callBrowser(this.loginURL);
		}
	}
	
	/**
	 * Marks the trigger as closing before closing the sockets, so a status change caused by the
	 * shutdown is not treated as a result.
	 */
	private void closingDialog() {
		LOG.log(Level.FINEST, "Closing Login Dialog");
		this.isClosing = true;
		this.socketListener.closeSockets();
	}
	
	/**
	 * Method executed once the btnSignIn has been clicked.
	 */
	private void signInRequested() {
		try {
			this.callOAuthSocketListener();
		} catch (OAuthException oae) {
			// A failure ends the attempt: the sockets are closed and the dialog is closed.
			LOG.log(Level.FINEST, "Error while generating request: " + oae.getMessage());
			this.socketListener.closeSockets();
			this.logInDialogBridge.closeDialog();
		}
	}

	/**
	 * Executed during the callback once the SocketListener has properly ended.
	 * It must be checked if it has successfully finished or not by checking the
	 * response received.
	 */
	private void socketListenerAction() {
		// Whatever happened, socket listener has finished.
		this.socketListener.closeSockets();
		// A null response means the login did not succeed, so the dialog stays open.
		if (this.socketListener.getResponse() != null) {
			// Force closing because it was successful.
			this.logInDialogBridge.closeDialog();
		} else {
			// Restore the original status to allow pressing Sign In button again.
			finishedSocketListener.setStatus(false);
		}
	}

	/**
	 * Property feature to capture when socket listener finished the execution.
	 * If it finished and the dialog is not being closed, the result is handled
	 * and the dialog may be closed.
	 * 
	 * @return Void (In order to comply with Callback types... do nothing)
	 */
	Void finishedSocketListenerEvent() {
		LOG.log(Level.FINEST, "Socket Listener Status: " + this.finishedSocketListener.isStatus());
		// Acts only on a true status while the dialog is not closing; the reset to false inside
		// socketListenerAction fires this again but does nothing.
		if (this.finishedSocketListener.isStatus() && !this.isClosing) {
			LOG.log(Level.FINEST, "Finished socket listener");
			this.socketListenerAction();
		}
		return null;
	}
}
