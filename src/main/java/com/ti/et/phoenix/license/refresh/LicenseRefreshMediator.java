package com.ti.et.phoenix.license.refresh;

import com.ti.et.phoenix.license.consumption.LicenseValidator;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.errors.TILicenseError;
import com.ti.et.phoenix.license.exceptions.TILicenseException;
import com.ti.et.phoenix.license.exports.ITILicenseListener;
import com.ti.et.phoenix.license.mediator.CommonLicenseMediator;
import com.ti.et.phoenix.license.model.LicenseStoreData;
import com.ti.et.phoenix.license.storage.LicenseStorageHandler;

import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Mediator for the refresh internal process. This procedure will run as part
 * of the Thread, to be executed only when needed.
 * 
 */
public class LicenseRefreshMediator extends CommonLicenseMediator {

	private static final Logger LOG = Logger.getLogger(LicenseRefreshMediator.class.getName());
	private final ITILicenseListener listener;
	private final LicenseStorageHandler storageHandler;
	
	/**
	 * Default constructor for the Refresh Mediator.
	 * 
	 * @param listener Listener informed of refresh failures
	 * @param storageHandler Handler in charge of saving information
	 */
	public LicenseRefreshMediator(ITILicenseListener listener, LicenseStorageHandler storageHandler) {
		this.listener = listener;
		this.storageHandler = storageHandler;
	}
	
	/**
	 * Retrieves the current instant.
	 * 
	 * @return Now's time instant
	 */
	Instant getCurrentInstant() {
		// Kept separate so the clock can be replaced, for example by a subclass.
		return Instant.now();
	}
	
	/**
	 * Deletes the stored license information and informs of the LicenseError
	 * through the listener.
	 * 
	 * @param licenseError License error with the failure reason
	 */
	protected void gracefulShutdownError(TILicenseError licenseError) {
		LOG.log(Level.SEVERE, "Refresh Failure");
		// Since there is any issue we need to delete file information
		this.deleteLicenseInformationAction(this.storageHandler);
		// Inform the user of the shutdown.
		this.listener.validateLicenseResult(licenseError);
	}
	
	/**
	 * Executes the refresh flow. For each successful refresh execution, the
	 * refresh time is stored in the Store Data and the license is saved.
	 * 
	 * @return License error with content if any error was found, null otherwise
	 */
	protected TILicenseError constantRefreshFlow() {
		// Set before the refresh call when the stored license fails the pre-check; the refresh is
		// still attempted.
		TILicenseError lastError = null;
		// 1. Store current instant.
		Instant now = this.getCurrentInstant();
		// 2. Verify constraints before any connection is done
		if (!LicenseValidator.validateLicenseRefresh(LicenseStoreData.getInstance().getLicenseData(), null, now)) {
			// Refresh time interval is not correct
			lastError = new TILicenseError(LicenseErrorCode.TI_REFRESHERROR, LicenseErrorAction.REFRESH_SHUTDOWN);
		}
		// 3. Do the refresh execution
		try {
			// Uses the same instant that was validated, so the stored refresh time matches the
			// check.
			this.refreshAction(now);
			// If there was no error, store the last refresh time instance
			LicenseStoreData.getInstance().setLastRefreshTime(now);
			// Always save at least once after Refresh so it would be updated a new Encrypted Authorization
			boolean isLicenseSaved = this.saveLicenseInformationAction(this.storageHandler);
			LOG.log(Level.FINEST, "License Refresh Save: " + isLicenseSaved);
			return null;
		} catch (TILicenseException licex) {
			// 4. Treat errors here from refresh request
			if (licex.getErrorType() == TILicenseException.LicenseErrorType.ENTITLEMENT_ERROR || lastError != null) {
				// Entitlement error or an earlier validation error: shut down the refresh.
				licex.setErrorAction(LicenseErrorAction.REFRESH_SHUTDOWN);
				// Network failures keep lastError as it was, which is null unless the pre-check
				// failed, so they shut down only in that case.
				if (licex.getErrorCode() != LicenseErrorCode.TI_NETWORKFAILURE) {
					lastError = this.createLicenseError(licex);
				}
				// Restore last saved Authorization.
				LicenseStoreData.getInstance().restoreTokenUpdated();
			} else {
				// Non-entitlement error without an earlier error: keep refreshing, saving an updated Authorization.
				if (LicenseStoreData.getInstance().isTokenUpdated()) {
					boolean isLicenseSaved = this.saveLicenseInformationAction(this.storageHandler);
					LOG.log(Level.FINEST, "Authorization Refresh Save: " + isLicenseSaved);
				}
				LicenseStoreData.getInstance().setLastRefreshTime(now);
			}
		} finally {
			// Always restore the token updated flag.
			LicenseStoreData.getInstance().restoreTokenUpdated();
		}
		// Only reached after an exception; it is null when the failure can be retried.
		return lastError;
	}
	
}
