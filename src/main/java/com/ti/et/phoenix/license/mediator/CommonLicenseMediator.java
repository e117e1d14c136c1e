/*
 * Handles the license steps shared by mediators: it runs the authorization and license-consumption
 * flows through new handler objects, keeps their results in the LicenseStoreData singleton, and
 * saves or deletes that stored state through a LicenseStorageHandler passed in by the caller.
 * refreshAction ties these steps together. It reads the stored token and renews it only when
 * AuthorizationValidator reports a refresh is due. It then renews the license session with the old
 * or renewed token. The singleton is the state that every step reads and writes.
 */
package com.ti.et.phoenix.license.mediator;

import com.ti.et.phoenix.license.authorization.AuthorizationHandler;
import com.ti.et.phoenix.license.authorization.AuthorizationValidator;
import com.ti.et.phoenix.license.authorization.request.AuthorizationRefreshRequest;
import com.ti.et.phoenix.license.authorization.request.AuthorizationRequestModel;
import com.ti.et.phoenix.license.consumption.LicenseConsumptionHandler;
import com.ti.et.phoenix.license.errors.TILicenseError;
import com.ti.et.phoenix.license.exceptions.TILicenseException;
import com.ti.et.phoenix.license.model.AuthTokenData;
import com.ti.et.phoenix.license.model.LicenseData;
import com.ti.et.phoenix.license.model.LicenseStoreData;
import com.ti.et.phoenix.license.storage.LicenseStorageHandler;

import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonLicenseMediator {

    private static final Logger LOG = Logger.getLogger(CommonLicenseMediator.class.getName());
    
    /**
     * Only the error code and action are copied from the exception, so its message does not reach
     * whoever receives the TILicenseError.
     */
    protected TILicenseError createLicenseError(TILicenseException e) {
        TILicenseError error = new TILicenseError(e.getErrorCode(), e.getErrorAction());
        return error;
    }

    /**
     * Builds a refresh request from the current token, runs the authorization flow with it, and
     * records the new token in the store so a later save writes the renewed token. If the flow
     * throws, the stored token is left unchanged.
     */
    protected AuthTokenData refreshAuthorizationAction(AuthTokenData data) throws TILicenseException {
        LOG.log(Level.FINEST, "Updating Authorization");
        AuthorizationRequestModel authReqModel = createAuthRefreshRequest(data);
        AuthTokenData tokenData = authorizationAction(authReqModel);
        LicenseStoreData.getInstance().setAuthTokenData(tokenData);
        return tokenData;
    }
    
    /**
     * The stored license data is replaced only after consumption returns; if consumption throws,
     * the previous license data stays in the store.
     */
    protected void refreshLicenseAction(AuthTokenData data) throws TILicenseException {
        LOG.log(Level.FINEST, "Updating License Session");
        LicenseData licenseData = licenseConsumptionAction(data);
        LicenseStoreData.getInstance().setLicenseData(licenseData);
    }
    
    /**
     * A true result means the token must be renewed before the license session is refreshed.
     */
    protected boolean checkAuthorizationRefresh(AuthTokenData tokenData,
                                                LicenseData licenseData,
                                                Instant currentInstant) {
        return AuthorizationValidator.validateAuthorizationRefresh(tokenData, licenseData, currentInstant);
    }    
    
    public AuthorizationRefreshRequest createAuthRefreshRequest(AuthTokenData data) {
        return new AuthorizationRefreshRequest(data);
    }
    
    /**
     * A new AuthorizationHandler is created for each call, so no handler state carries over
     * between flows.
     */
    public AuthTokenData authorizationAction(AuthorizationRequestModel request) throws TILicenseException {
        LOG.log(Level.FINEST, "Going to start the Authorization Token flow");
        AuthorizationHandler authHandler = new AuthorizationHandler();
        AuthTokenData tokenData = authHandler.initAuthorizationFlow(request);
        return tokenData;
    }
    
    public LicenseData licenseConsumptionAction(AuthTokenData tokenData) throws TILicenseException {
        LOG.log(Level.FINEST, "Going to start the License Consumption Flow");
        LicenseConsumptionHandler licenseConsumptionHandler = new LicenseConsumptionHandler();
        LicenseData licenseData = licenseConsumptionHandler.initLicenseConsumptionFlow(tokenData);
        return licenseData;
    }
    
    /**
     * Writes the token, license data and public-key data the store holds at this moment and
     * returns the handler's success flag; callers must fill the store first.
     */
    public boolean saveLicenseInformationAction(LicenseStorageHandler saveHandler) {
        LOG.log(Level.FINEST, "Initializing Save Process");
        boolean saveSuccess = saveHandler.saveLicenseInfo(LicenseStoreData.getInstance().getAuthTokenData(),
                                                          LicenseStoreData.getInstance().getLicenseData(),
                                                          LicenseStoreData.getInstance().getPKData());
        return saveSuccess;
    }
    
    public boolean deleteLicenseInformationAction(LicenseStorageHandler saveHandler) {
        LOG.log(Level.FINEST, "Initializing delete process");
        boolean saveSuccess = saveHandler.deleteLicenseInfo();
        return saveSuccess;
    }
    
    /**
     * Synchronized on this mediator so two refreshes cannot interleave their reads and writes of
     * the shared store. If the validator returns false, the stored token is passed unchanged to
     * the license refresh.
     */
    public synchronized void refreshAction(Instant currentInstant) throws TILicenseException {
        LOG.log(Level.INFO, "Start Refresh Process");
        AuthTokenData tokenData = LicenseStoreData.getInstance().getAuthTokenData();
        if(checkAuthorizationRefresh(tokenData, LicenseStoreData.getInstance().getLicenseData(), currentInstant)) {
            tokenData = refreshAuthorizationAction(tokenData);
        }
        
        // The license session is refreshed in both cases, with the renewed token when one was
        // obtained.
        refreshLicenseAction(tokenData);    
    }
}
