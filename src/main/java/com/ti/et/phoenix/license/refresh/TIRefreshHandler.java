package com.ti.et.phoenix.license.refresh;

import com.ti.et.phoenix.license.errors.TILicenseError;
import com.ti.et.phoenix.license.exports.ITILicenseListener;
import com.ti.et.phoenix.license.model.LicenseStoreData;
import com.ti.et.phoenix.license.storage.LicenseStorageHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thread handler for period refresh execution. This thread will be executed
 * periodically every time the refresh period is due, using the Mediator.
 * 
 */
public class TIRefreshHandler extends Thread {

	private static final Logger LOG = Logger.getLogger(TIRefreshHandler.class.getName());
	/**
	 * Fallback period in seconds; updateRefresh turns it into 60000 ms.
	 */
	private static final long DEFAULT_REFRESH_TIME = 60L;
	private static final String THREAD_NAME = "refresh-thread";
	private final LicenseRefreshMediator mediator;
	private long refreshPeriod;
	/**
	 * These flags are plain fields written from other threads, so a change may not be seen right
	 * away.
	 */
	private boolean isActive;
	private boolean isPaused;
	private boolean isExecuting;
	
	/**
	 * Default constructor for the refresh handler. This class creates an
	 * internal {@link LicenseRefreshMediator}, which it would be the one in
	 * charge of the refresh logic.
	 * 
	 * @param listener License Listener informed of refresh failures
	 * @param storageHandler The license storage handler, to provide the interface to
	 *              save and restore internal information.
	 */
	public TIRefreshHandler(ITILicenseListener listener, LicenseStorageHandler storageHandler) {
		/*
		 *  Note that refresh persistence logic must be done asynchronously. For
		 *  that reason, we must create a thread that continuously changes values
		 *  to refresh.
		 */
		this.mediator = new LicenseRefreshMediator(listener, storageHandler);
		// This thread runs as long as refresh is needed.
		this.isActive = true;
		// Update the name of the thread
		this.setName(THREAD_NAME);
	}

	/*
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// Computed before the first wait, so the first sleep uses the stored license data.
		this.refreshPeriod = this.updateRefresh();
		/*
		 * Wait always first so we cannot execute the refresh mediator in the
		 * very beginning.
		 */
		if (!this.waitPeriod()) {
			// Shut down or interrupted during the first wait: exit without refreshing.
			return;
		}
		/*
		 * Then it will be continuously executing to refresh. Information will be
		 * then automatically changed by the mediator since it reads and updates
		 * the content under the internal LicenseStoreData singleton
		 */
		while (this.isActive) {
			// First, if thread is not paused
			if (!this.isPaused) {
				// Update executing status
				this.isExecuting = true;
				LOG.log(Level.INFO, "Executing Refresh Status: " + this.isExecuting);
				// Then execute the refresh features
				TILicenseError lastError = this.executeRefresh();
				// Last, check the error content to detect if process continues.
				if (!this.manageRefreshResult(lastError)) {
					// isActive is now false, so continue ends the loop on the next check.
					continue;
				}
			}
			// Update executing status
			this.isExecuting = false;
			LOG.log(Level.INFO, "Executing Refresh Status: " + this.isExecuting);
			// Then wait for the specific time
			if (!this.waitPeriod()) {
				// An interrupted or inactive wait loops back; the loop exits only when isActive is
				// false, and an interrupt while still active refreshes early.
				continue;
			}
		}
		LOG.log(Level.FINEST, "Refresh process stopped");
	}

	/**
	 * Waits the necessary time to execute the refresh procedure. It will be
	 * triggered as many times as needed.
	 * 
	 * @return True if waiting time was successful. False if the Thread was interrupted or is no longer active
	 */
	boolean waitPeriod() {
		boolean isCompleted = false;
		try {
			/* Stop when it has been requested to stop (!isActive) */
			if (this.isActive) {
				LOG.log(Level.FINEST, "Refresh period: " + this.refreshPeriod + " (ms)");
				// While paused, the loop still sleeps a full period between pause checks.
				Thread.sleep(this.refreshPeriod);
				/* Waiting time completed successfully */
				isCompleted = true;
			}
		} catch (InterruptedException e) {
			// An interrupt is caught here whether or not shutdown asked for it; in both cases the
			// result is false.
			if (!this.isActive) {
				LOG.log(Level.FINEST, "Refresh period is shutdown");
				/* We can imply it is an expected error, since on shutdown we must serve interruption. */
			}
		}
		/* If WaitPeriod finishes due to interruption, we will consider it as an error. */
		return isCompleted;
	}
	
	/**
	 * Retrieves the Refresh Mediator.
	 * 
	 * @return Mediator used though the execution of this thread
	 */
	LicenseRefreshMediator getRefreshMediator() {
		return this.mediator;
	}
	
	/**
	 * Retrieves if the refresh was paused or not.
	 * 
	 * @return True if Paused. False otherwise
	 */
	boolean isRefreshPaused() {
		return this.isPaused;
	}
	
	/**
	 * Equivalent to calling directly
	 * {@link LicenseRefreshMediator#constantRefreshFlow()}.
	 * 
	 * @return Null if ok, valid LicenseError otherwise to proceed with the shutdown.
	 */
	protected TILicenseError executeRefresh() {
		return this.mediator.constantRefreshFlow();
	}

	/**
	 * Checks if the content coming from the Refresh Execute is correct or not.
	 * 
	 * @param licenseError LicenseError (null if everything works fine)
	 * @return True if evaluation was correct. False otherwise (stop process).
	 */
	protected boolean manageRefreshResult(TILicenseError licenseError) {
		boolean isOk = true;
		// Validate the execution was successful to force Thread to continue executing or not.
		if (licenseError != null) {
			// Change the current active
			this.isActive = false;
			// Revert any unexpected changes and inform we are finishing
			this.mediator.gracefulShutdownError(licenseError);
			// Mark as exit (NOT OK)
			isOk = false;
		}
		// The period is recomputed after every successful refresh, because RFR and IAT may have
		// changed.
		if (isOk) {
			// Since it was successful, we must re-calculate the suggested_refresh_time value
			this.refreshPeriod = this.updateRefresh();
		}
		return isOk;
	}
	
	/**
	 * Retrieves the current refresh execution time. It is calculated based
	 * on what the license data contains. If time calculated is not correct, we
	 * would take 60000 (ms).
	 * Since refresh time must be updated every time Refresh is executed, this
	 * refresh period is important to reestablish it.
	 * 
	 * @return Time for waiting refresh execution
	 */
	protected long updateRefresh() {
		long refreshTimeSugg = 0L;
		long issAtTime = 0L;
		// 1. Start getting suggested refresh time to have initial wait time
		if (LicenseStoreData.getInstance().getLicenseData() != null) {
			refreshTimeSugg = LicenseStoreData.getInstance().getLicenseData().getRFR();
			// Retrieve last issue at time so we create a deadline
			issAtTime = LicenseStoreData.getInstance().getLicenseData().getIAT();
		}
		// Calculate refresh period
		long refreshPeriodTime = refreshTimeSugg - issAtTime;
		/* IMPORTANT! Convert to milliseconds ==> sleep only receive ms. */
		return (refreshPeriodTime > 0) ? refreshPeriodTime * 1000 : DEFAULT_REFRESH_TIME * 1000;
	}
	
	/**
	 * Provides the current refresh status (or if it is going to be refreshed).
	 * 
	 * @return True if refresh is active, false otherwise
	 */
	public boolean isRefreshActive() {
		return this.isActive;
	}
	
	/**
	 * Provides the refresh execution status.
	 * 
	 * @return True if refresh is currently executing, false otherwise
	 */
	public boolean isRefreshExecuting() {
		return this.isExecuting;
	}

	/**
	 * Pause the refresh handler from running.
	 */
	public void pause() {
		LOG.log(Level.FINEST, "Pausing the refresh period");
		this.isPaused = true;
	}
	
	/**
	 * Shutdown the refresh handler.
	 */
	public void shutdown() {
		LOG.log(Level.FINEST, "Shutting down refresh period");
		this.isActive = false;
		// The interrupt wakes a sleeping thread at once; a refresh already running finishes first.
		this.interrupt();
	}
	
	/**
	 * Restore whatever was requested to stop. It means continuing refresh activity.
	 */
	public void restore() {
		LOG.log(Level.FINEST, "Re-start refresh period");
		// Only clears the pause; the loop picks it up after the current wait ends.
		this.isPaused = false;
	}

	/**
	 * Waits until (current) active refresh execution has finished.
	 * 
	 * @return True if there was no issue waiting, false otherwise
	 */
	public boolean waitForCompletion() {
		LOG.log(Level.INFO, "Wait until final refresh ends");
		boolean isCompleted = true;
		try {
			// Without an interrupt, join can wait up to a full refresh period for the current
			// sleep to end.
			this.isActive = false;
			this.join();
		} catch (InterruptedException e) {
			LOG.log(Level.FINEST, "Error while waiting for process to be completed: " + e.getMessage());
			isCompleted = false;
		}
		return isCompleted;
	}
	
}
