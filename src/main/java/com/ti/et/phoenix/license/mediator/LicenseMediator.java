/*
 * Drives a licensing session through startup, background refresh, release, logout and close.
 * initializeFlow first tries to resume a session read from storage and refresh it, falling back to
 * offline use on recoverable failures. Otherwise it runs first launch: optional proxy
 * authentication, OAuth login, public-key setup, authorization, consumption and save. Results go
 * to the ITILicenseListener as a boolean or a TILicenseError. After a successful start a
 * TIRefreshHandler is started, and the release, close, cancel, pause and enable methods pause,
 * restore or shut it down around their own work. All steps share the LicenseStoreData singleton
 * and one storage handler built from the configured account path.
 */
package com.ti.et.phoenix.license.mediator;

import com.ti.et.phoenix.license.authorization.request.AuthorizationRequest;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.errors.TILicenseError;
import com.ti.et.phoenix.license.exceptions.OAuthException;
import com.ti.et.phoenix.license.exceptions.TILicenseException;
import com.ti.et.phoenix.license.exports.ITILicenseListener;
import com.ti.et.phoenix.license.jwt.PublicKeyHandler;
import com.ti.et.phoenix.license.model.AuthTokenData;
import com.ti.et.phoenix.license.model.EntitlementInformation;
import com.ti.et.phoenix.license.model.LicenseData;
import com.ti.et.phoenix.license.model.LicenseStoreData;
import com.ti.et.phoenix.license.model.LoginData;
import com.ti.et.phoenix.license.model.PKData;
import com.ti.et.phoenix.license.model.ProxyData;
import com.ti.et.phoenix.license.oauth.LoginHandler;
import com.ti.et.phoenix.license.oauth.LogoutHandler;
import com.ti.et.phoenix.license.oauth.ProxyAuthHandler;
import com.ti.et.phoenix.license.oauth.ui.OAuthLogInDialogBridge;
import com.ti.et.phoenix.license.oauth.ui.OAuthProxyDialogBridge;
import com.ti.et.phoenix.license.refresh.TIRefreshHandler;
import com.ti.et.phoenix.license.release.ReleaseHandler;
import com.ti.et.phoenix.license.storage.LicenseStorageHandler;
import com.ti.et.phoenix.license.utils.TIProxy;

import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseMediator extends CommonLicenseMediator {
    
    private static final Logger LOG = Logger.getLogger(LicenseMediator.class.getName());

    /**
     * Built once from the configured account path; every read, save and delete in this class goes
     * through this instance.
     */
    private final LicenseStorageHandler storageHandler;
    private final ITILicenseListener listener;
    private final OAuthLogInDialogBridge logInBridge;
    private final OAuthProxyDialogBridge proxyDialogBridge;
    /**
     * Stays null until scheduleRefreshAction runs, which is why every use checks for null first.
     */
    private TIRefreshHandler refreshHandler;
    /**
     * Passed to LoginHandler on each login; it defaults to true.
     */
    private boolean isUIFlow = true;
    
    public LicenseMediator(ITILicenseListener listener, OAuthLogInDialogBridge bridge,
                           OAuthProxyDialogBridge proxyDialogBridge) {
        this.listener = listener;
        this.logInBridge = bridge;
        this.proxyDialogBridge = proxyDialogBridge;
        String acctPath = LicenseConfig.getInstance().getAcctPath();
        this.storageHandler = new LicenseStorageHandler(acctPath);
    }
    
    public void setIsUIFlow(boolean isUIFlow) {
        this.isUIFlow = isUIFlow;
    }
    
    public boolean isIsUIFlow() {
        return this.isUIFlow;
    }
    
    LicenseStorageHandler getStorageHandler() {
        return this.storageHandler;
    }
    
    AuthorizationRequest createAuthorizationRequest(LoginData loginData) {
        return new AuthorizationRequest(loginData);
    }
    
    /**
     * Release-time refresh checks and the last refresh time both take their clock from this
     * method.
     */
    Instant getCurrentInstant() {
        return Instant.now();
    }
    
    /**
     * Returns whether LicenseConfig accepted the key data for JWT decoding; firstLaunch treats
     * false as fatal.
     */
    boolean setPKDecoder(PKData pkData) {
        return LicenseConfig.getInstance().initializeJWTDecoder(pkData);
    }
    
    /**
     * Returns false without throwing when no valid proxy credentials are obtained or login yields
     * no data. It throws when the decoder cannot be set up or the save fails. Example: with no
     * proxy in use, invalidProxy becomes false and the login step runs directly.
     */
    protected boolean firstLaunch() throws TILicenseException {
        LicenseData licenseData = null;
        boolean success = false;
        LoginData data = null;
        AuthTokenData tokenData = null;
        ProxyData proxyData = null;
        boolean invalidProxy = true;
        // The proxy dialog runs only when a proxy is in use and demands authentication; if the
        // dialog returns null or invalid data, login is skipped and false is returned.
        if(TIProxy.isProxyUsed() && TIProxy.isProxyAuthRequired()) {
            proxyData = startProxyFlow();
            if(null != proxyData && !proxyData.isInvalid()) {
                invalidProxy = false;
            }
        } else {
            invalidProxy = false;
        }
        
        if(!invalidProxy) {
            data = loginAction();
        }
        
        if(null != data) {
            LOG.log(Level.FINEST, "LoginData: " + data);
            PKData pkData = publicKeyAction();
            boolean decoderSet = false;
            if(pkData != null) {
                decoderSet = setPKDecoder(pkData);
            }
            // A null key and a key the decoder rejects both end here, with a network-failure code
            // and a close action.
            if(!decoderSet){
                LOG.log(Level.SEVERE, "Unable to set up decoder");
                throw new TILicenseException(LicenseErrorCode.TI_NETWORKFAILURE,
                                             "Failed to set up decoder",
                                             LicenseErrorAction.CLOSE_ACTION);
            } else {
                tokenData = this.authorizationAction(createAuthorizationRequest(data));
                // The token is stored with null license data before consumption runs. The store is
                // then overwritten with the consumed license data, so the save below writes all
                // three pieces.
                LicenseStoreData.getInstance().setData(tokenData, licenseData, pkData);
                licenseData = licenseConsumptionAction(tokenData);
                LicenseStoreData.getInstance().setData(tokenData, licenseData, pkData);
                success = saveLicenseInformationAction(this.storageHandler);
                // A failed save is reported as a storage error with a sign-out action, although
                // the store already holds the new session.
                if(!success) {
                    throw new TILicenseException(LicenseErrorCode.TI_STORAGEERROR,
                                                 "Failed to save information",
                                                 LicenseErrorAction.SIGNOUT_ACTION);
                }
            }            
        }
        
        return success;
    }
   
    protected PKData publicKeyAction() throws TILicenseException{
        LOG.log(Level.FINEST, "Public Key Action");
        PublicKeyHandler pkHandler = new PublicKeyHandler();
        PKData pkData = pkHandler.initPublicKey();
        return pkData;
    }
    
    /**
     * Reads stored license information for this hardware ID. On failure that stored information is
     * deleted; the result of the delete is only logged, and false is still returned.
     */
    protected boolean continueSession(){
        boolean success = readLicenseInformationAction(this.storageHandler);
        if(success) {
            LOG.log(Level.FINEST, "License Information found and valid");
        } else {
            boolean deleteSuccess = deleteLicenseInformationAction(this.storageHandler);
            LOG.log(Level.FINEST, "Continue Session Delete: " + deleteSuccess);
        }
        return success;
    }
    
    protected LoginData loginAction() throws TILicenseException {
        LOG.log(Level.FINEST, "Going to start the login flow");
        // A new LoginHandler is created for each call; a null result means login produced no data,
        // and firstLaunch treats that as "no action" rather than an error.
        LoginHandler loginHandler = new LoginHandler(this.logInBridge, this.isUIFlow);
        LoginData data = loginHandler.obtainOAuthInformation();
        return data;
    }

    protected boolean readLicenseInformationAction(LicenseStorageHandler saveHandler) {
        return saveHandler.readLicenseInfo(LicenseConfig.getInstance().getHardwareID());
    }
    
    /**
     * Each call replaces the field with a new handler. The handler is started, and true returned,
     * only if it reports that it is not alive. Any earlier handler is not stopped here.
     */
    protected boolean scheduleRefreshAction() {
        boolean result = false;
        this.refreshHandler = new TIRefreshHandler(this.listener, this.storageHandler);
        if(!this.refreshHandler.isAlive()) {
            this.refreshHandler.start();
            result = true;
        }
        return result;
    }
    
    protected boolean releaseAction() throws TILicenseException {
        LOG.log(Level.FINEST, "Going to release license");
        ReleaseHandler releaseHandler = new ReleaseHandler();
        boolean releaseSuccess = releaseHandler.initReleaseFlow();
        return releaseSuccess;
    }

    /**
     * A failed logout call is only logged, so the release and logout flows carry on regardless.
     */
    protected void logoutAction() {
        LOG.log(Level.FINEST, "Going to start the logout flow");
        LogoutHandler logoutHandler = new LogoutHandler();
        try {
            logoutHandler.obtainOAuthInformation();
        } catch(OAuthException oae) {
            LOG.log(Level.FINEST, "Could not execute logout call: " + oae.getMessage());
        }
    }
    
    /**
     * Unlike refreshAction, the token is always renewed before the license refresh, with no
     * validator check.
     */
    protected void continueSessionRefreshAction() throws TILicenseException {
        LOG.log(Level.FINEST, "Start Continue Session Refresh");        
        AuthTokenData tokenData = LicenseStoreData.getInstance().getAuthTokenData();
        tokenData = refreshAuthorizationAction(tokenData);
        refreshLicenseAction(tokenData);    
    }    

    /**
     * Refreshes the license session with the stored token as it is; the token is not renewed here.
     */
    protected void closeRefreshAction() throws TILicenseException {
        LOG.log(Level.FINEST, "Start Close Refresh Process");        
        AuthTokenData data = LicenseStoreData.getInstance().getAuthTokenData();
        refreshLicenseAction(data);
    }
    
    /**
     * Renews the token only when the validator says it is due and does not refresh the license
     * session. refreshAuthorizationAction has already stored the returned token.
     */
    protected void releaseRefreshAction() throws TILicenseException {
        LOG.log(Level.INFO, "Start Release Refresh Process");
        AuthTokenData tokenData = LicenseStoreData.getInstance().getAuthTokenData();
        if(checkAuthorizationRefresh(tokenData, LicenseStoreData.getInstance().getLicenseData(), getCurrentInstant())) {
            refreshAuthorizationAction(tokenData);
        }
    }
    
    /**
     * Returns false whenever the listener was sent false or an error. The listener is sent true
     * only when the refresh handler was started. If the handler reports it is already alive, true
     * is returned and the listener is not notified.
     */
    public boolean initializeFlow() {
        boolean actionComplete = true;
        LOG.log(Level.INFO, "Starting lic process"); 
        try{
            boolean continueSession = false;
            if(continueSession()) {
                LOG.log(Level.INFO, "Continue session");
                try {
                    continueSessionRefreshAction();
                    boolean success = saveLicenseInformationAction(this.storageHandler);
                    LOG.log(Level.FINEST, "Continue Session Refresh Save: " + success);
                    continueSession = true;

                } catch(TILicenseException e) {
                    LOG.log(Level.SEVERE, "Continue Session: Could not refresh license");
                    // An entitlement error or an expired offline session ends the stored session.
                    // Its data is deleted, and if the delete succeeds the error goes to the
                    // listener and startup stops. If the delete fails, continueSession stays
                    // false, so first launch runs instead.
                    if(e.getErrorType() == TILicenseException.LicenseErrorType.ENTITLEMENT_ERROR ||
                       LicenseStoreData.getInstance().getLicenseData().isOffSessExp()) {
                        boolean deleteSuccess = deleteLicenseInformationAction(this.storageHandler);
                        if (deleteSuccess) {
                            TILicenseError error = createLicenseError(e);
                            this.listener.validateLicenseResult(error);
                            actionComplete = false;
                        }
                    } else {
                        // Any other failure keeps the session. A token renewed before the failure
                        // is saved, and startup continues offline with the stored license data.
                        if (LicenseStoreData.getInstance().isTokenUpdated()) {
                            boolean success = saveLicenseInformationAction(this.storageHandler);
                            LOG.log(Level.FINEST, "Continue Session Auth Refresh Save: " + success);
                        }
                        continueSession = true;
                        LOG.log(Level.FINEST, "Application will launch as if offline");
                    }
                } finally {
                    // The token-updated flag is cleared on every path, so a later check sees only
                    // updates made after this point.
                    LicenseStoreData.getInstance().restoreTokenUpdated();
                }
            }
            if(actionComplete && !continueSession) {
                final boolean success = firstLaunch();
                if(!success) {
                    LOG.log(Level.FINEST, "No actions from login process");
                    this.listener.validateLicenseResult(false);
                    actionComplete = false;
                }
            }            
            
            // The last refresh time is set, and success reported, only when a refresh handler was
            // started here.
            if(actionComplete && scheduleRefreshAction()) {
                LicenseStoreData.getInstance().setLastRefreshTime(getCurrentInstant());
                this.listener.validateLicenseResult(true);
            }
        } catch(TILicenseException e) { 
            LOG.log(Level.FINEST, "Initialize Error");
            TILicenseError error = createLicenseError(e);
            this.listener.validateLicenseResult(error);
            actionComplete = false;
        }
        return actionComplete;
    }
    
    public EntitlementInformation getEntitlementInformation() {
        LOG.log(Level.INFO, "Obtain Entitlement Information");
        return LicenseStoreData.getInstance().getEntitlementInformation();
    }
    
    /**
     * Stops a live refresh handler, deletes stored information and always returns true, whatever
     * the delete result.
     */
    protected boolean releaseShutdownAction() {
        if(this.refreshHandler != null && this.refreshHandler.isAlive()) {
            this.refreshHandler.shutdown();
        }
        deleteLicenseInformationAction(this.storageHandler);
        return true;
    }
    
    /**
     * Returns null when release succeeds and a TILicenseError otherwise. A live refresh handler is
     * paused first, so it does not run while the release is in progress.
     */
    public TILicenseError releaseLicenseFlow() {
        LOG.log(Level.INFO, "Starting release process");
        TILicenseError error = null;
        TILicenseException tie = null;
        boolean releaseComplete = false;

        if (this.refreshHandler != null && this.refreshHandler.isAlive()) {
            this.refreshHandler.pause();
        }        
        
        try {
            releaseRefreshAction();    
        } catch(TILicenseException te) {
            tie = te;
            // A network failure changes the error action to NO_ACTION, resumes refreshing and
            // keeps the session. Any other refresh failure shuts down refreshing and deletes the
            // stored session. In both cases the release step is skipped and the error is returned.
            if(te.getErrorCode().equals(LicenseErrorCode.TI_NETWORKFAILURE)) {
                te.setErrorAction(LicenseErrorAction.NO_ACTION);
                if(this.refreshHandler != null) {
                    this.refreshHandler.restore();
                }
            } else {
                releaseShutdownAction();
            }
        }
        
        if(tie == null){
            try {
                releaseComplete = releaseAction();
                // On success the refresh handler is shut down, stored information is deleted and
                // the logout call is made.
                if(releaseComplete) {
                    releaseShutdownAction();
                    logoutAction();
                }
            } catch(TILicenseException te) {
                releaseComplete = false;
                // If the token was renewed before the release failed, it is saved. When that save
                // fails, the error becomes a storage error with a sign-out action and the session
                // is shut down, which sets releaseComplete to true.
                if(LicenseStoreData.getInstance().isTokenUpdated()){
                    boolean success = saveLicenseInformationAction(this.storageHandler);
                    if(!success) {
                        te.setErrorCode(LicenseErrorCode.TI_STORAGEERROR);
                        te.setErrorAction(LicenseErrorAction.SIGNOUT_ACTION);
                        releaseComplete = releaseShutdownAction();
                    }
                }
                error = createLicenseError(te);
                // Refreshing resumes only when the session was not shut down above.
                if(!releaseComplete && this.refreshHandler != null) {
                    this.refreshHandler.restore();
                }
            }
        } else {
            error = createLicenseError(tie);
        }
        
        return error;
    }
    
    public void logoutFlow() {
        releaseShutdownAction();
        logoutAction();
    }
    
    /**
     * Waits for any running refresh to finish, stops the handler, then runs one last license
     * refresh with the stored token and saves the result. Failures are only logged.
     */
    public void closeRefreshFlow(){
        LOG.log(Level.INFO, "Starting Close refresh process");
        
        try {
            if (this.refreshHandler != null && this.refreshHandler.isAlive()) {
                if (this.refreshHandler.isRefreshExecuting()) {
                    LOG.log(Level.FINEST, "Refresh process is executing. Waiting to be completed");
                    boolean status = this.refreshHandler.waitForCompletion();
                    LOG.log(Level.FINEST, "Status: " + status);
                }
                this.refreshHandler.shutdown();
            }
            closeRefreshAction();
            saveLicenseInformationAction(this.storageHandler);  //this updates the new auth token
        } catch(TILicenseException te) {
            LOG.log(Level.SEVERE, "Failed to perform refresh process at close: " + te.getErrorCode());
        }
    }

    /**
     * Like the pause and enable methods below, this does nothing unless a refresh handler exists
     * and is alive.
     */
    public void cancelRefreshProcess() {
        LOG.log(Level.FINEST, "Canceling Refresh");
        if (this.refreshHandler != null && this.refreshHandler.isAlive()) {
            this.refreshHandler.shutdown();
        }
    }
    
    public void pauseRefreshProcess() {
        if (this.refreshHandler != null && this.refreshHandler.isAlive()) {
            this.refreshHandler.pause();
        }
    }
    
    public void enableRefreshProcess() {
        if (this.refreshHandler != null && this.refreshHandler.isAlive()) {
            this.refreshHandler.restore();
        }        
    }

    /**
     * wasAuthenticationFailure is passed to the proxy handler so the dialog can show that the
     * previous credentials were rejected.
     */
    protected ProxyData proxyAuthAction(boolean wasAuthenticationFailure) {
        LOG.log(Level.INFO, "Going to start the proxy authentication flow");
        ProxyAuthHandler proxyHandler = new ProxyAuthHandler(this.proxyDialogBridge);
        return proxyHandler.obtainProxyAuthInformation(wasAuthenticationFailure);
    }
    
    /**
     * The first dialog gets false. After each valid set of credentials is installed, the dialog is
     * repeated with true while the proxy still requires authentication. Example: wrong
     * credentials, then right ones, give two dialog calls. A null or invalid reply ends the loop
     * and is returned as is.
     */
    public ProxyData startProxyFlow() {
        boolean authFailed = false;
        ProxyData proxyData = null;
        do {
            proxyData = proxyAuthAction(authFailed);
            if(proxyData == null || proxyData.isInvalid()) {
                break;
            }
            TIProxy.setAuthenticator(proxyData);
            // ask again while the proxy still rejects the credentials
            authFailed = TIProxy.isProxyAuthRequired();
        } while(authFailed);
        return proxyData;
    }
    
}
