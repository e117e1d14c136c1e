package com.ti.et.phoenix.license.config.hw;

import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.config.LicenseFeatureName;
import com.ti.et.phoenix.license.utils.PlatformManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to manage to create the hardware identifier. This identifier is dependent of the user name,
 * the local host name of the machine and the product required.
 * 
 * 
 */
public class HardwareID {

	// ----------------------------------------------------------
	// CONSTANT(S)
	// ----------------------------------------------------------

	private static final Logger LOG = Logger.getLogger(HardwareID.class.getName());
	private static final String DEFAULT_HOST_NAME = "DEFAULT_HOST_NAME"; //$NON-NLS-1$
	private static final String DEFAULT_USER_NAME = "DEFAULT_USER_NAME"; //$NON-NLS-1$

	private static final String[] LOCAL_HOST_COMMAND = { "scutil", //$NON-NLS-1$
			"--get", "LocalHostName" }; //$NON-NLS-1$ //$NON-NLS-2$

	// ----------------------------------------------------------
	// VARIABLE(S)
	// ----------------------------------------------------------

	/**
	 * Hardware unique identifier including user name, the local host name of the machine and the
	 * product required.
	 */
	private UUID hwID = null;

	// ----------------------------------------------------------
	// PROTECTED METHOD(S)
	// ----------------------------------------------------------

	/**
	 * ProcessBuilder to run a specific command to obtain the local host name on Mac, instead of
	 * <code>InetAddress.getLocalHost()</code>.
	 * 
	 * @return The command object to be processed.
	 */
	ProcessBuilder localHostNameProcess() {
		// Error output is merged into standard output, so any error text from scutil would be read
		// as the host name.
		ProcessBuilder pb = new ProcessBuilder(LOCAL_HOST_COMMAND).redirectErrorStream(true);
		return pb;
	}

	/**
	 * Generate hardware identifier.
	 * <p>
	 * It's done using Type3 identifier using <code>MD5</code> hashing algorithm.
	 * </p>
	 */
	protected void generateHWID() {
		String namespace = obtainNamespace();

		String tmpID;
		// Only the CAS premium teacher product adds the feature name to the name part, so it gets
		// a different ID from the other products on the same machine and user. This throws if no
		// product was set.
		if (LicenseConfig.getInstance().getFeatureName().equals(LicenseFeatureName.NSPIRE_CE_CX_CAS.getFeatureName())) {
			tmpID = obtainNameWithProduct();
		} else {
			tmpID = obtainName();
		}

		hwID = convertParameters(namespace, tmpID);
	}

	/**
	 * Return the local host name assigned for the personal computer or <code>localhost</code>
	 * according to IPv4.
	 * 
	 * @return Local host name.
	 * @throws IOException In case of some error performing some task for example execute commands
	 *             (Inside of {@code ProcessBuilder}).
	 * 
	 * @throws UnknownHostException
	 */
	protected String generateNamespaceValue() throws UnknownHostException, IOException {
		String hostName = "";
		if (PlatformManager.isMac()) {
			// The process is not waited for; reading stops when its output ends.
			final Process pb = localHostNameProcess().start();

			try (BufferedReader buffer = new BufferedReader(new InputStreamReader(pb.getInputStream()));) {
				StringBuilder sb = new StringBuilder();

				String lineBuffer;
				lineBuffer = buffer.readLine();

				// All output lines are joined with no separator, so a trailing newline is dropped.
				while (lineBuffer != null) {
					sb.append(lineBuffer);
					lineBuffer = buffer.readLine();
				}
				// Join all output lines
				hostName = sb.toString();
			}
		} else {
			hostName = InetAddress.getLocalHost().getHostName();
		}

		LOG.log(Level.FINEST, "Host Name (or Local): " + hostName); //$NON-NLS-1$
		return hostName;
	}

	/**
	 * Get the computer name from the <code>COMPUTERNAME</code> environment variable (not on Mac).
	 * 
	 * @return Name of the computer.
	 */
	protected String generateNameSpaceValueFallout() {
		String computerName = null;
		// Platform name
		if (!PlatformManager.isMac()) {
			computerName = System.getenv("COMPUTERNAME");
		}
		return computerName;
	}

	/**
	 * Return the local host name assigned for the personal computer or <code>localhost</code>
	 * according to IPv4.
	 * 
	 * @return Local host name.
	 * @see InetAddress for more explanation.
	 */
	protected String obtainNamespace() {
		String addressLocal = "";

		try {
			// Try to obtain the host name.
			addressLocal = generateNamespaceValue();
		} catch (UnknownHostException unknownEx) {
			LOG.log(Level.FINEST, "Unable to obtain 1st value: " + unknownEx.getMessage()); //$NON-NLS-1$
			// Execute the fallout & try again
			LOG.log(Level.FINEST, "Trying fallout action"); //$NON-NLS-1$
			// The COMPUTERNAME fallback is used only when host lookup fails, and never on Mac; an
			// IOException goes straight to the default name.
			addressLocal = generateNameSpaceValueFallout();
			if (addressLocal == null) {
				addressLocal = DEFAULT_HOST_NAME;
			}
		} catch (IOException ioEx) {
			// Some error reading the stream from the Process execution.
			LOG.log(Level.FINEST, "Error obtaining local host name: " + ioEx.getMessage()); //$NON-NLS-1$
			addressLocal = DEFAULT_HOST_NAME;
		}

		return addressLocal;
	}

	/**
	 * Return the computer username using property <code>user.name</code> from the system.
	 * 
	 * @return Computer username.
	 */
	protected String generateNameValue() {
		// Obtain user name
		String userName = System.getProperty("user.name"); //$NON-NLS-1$
		return userName;
	}

	/**
	 * Return the computer username using property <code>user.name</code> from the system.
	 * 
	 * @return Computer username.
	 */
	protected String obtainName() {
		String userName = generateNameValue();

		if (userName == null) {
			// Obtain default value
			userName = DEFAULT_USER_NAME;
		}

		return userName;
	}

	/**
	 * Return the computer or user name concatenated with the product name.
	 * 
	 * @return User name & product concatenated.
	 */
	protected String obtainNameWithProduct() {
		// For example a user "ana" with the CAS teacher product gives
		// "ana_TI-Nspire_CX_CAS_Premium_Teacher".
		String userNamePlusProduct = obtainName().concat("_").concat(LicenseConfig.getInstance().getFeatureName()); //$NON-NLS-1$
		return userNamePlusProduct;
	}

	/**
	 * Generate UUID type 3 concatenating computer namespace (computer name) plus user name
	 * ({@link #obtainName()}) or user name and product.
	 *
	 * @param namespace Computer name.
	 * @param name User name, or user name & product.
	 * @return UUID type 3 generated using {@code name} and {@code namespace} for generation.
	 */
	protected UUID convertParameters(String namespace, String name) {
		// The bytes come from the platform default charset, so the same names may give a different
		// ID under another encoding. Bytes are joined with no separator, so "ab"+"c" and "a"+"bc"
		// give the same ID.
		final UUID hardID = UUID.nameUUIDFromBytes(combineBytes(namespace.getBytes(), name.getBytes()));
		return hardID;
	}

	/**
	 * Combine two arrays bytes in one.
	 * <p>
	 * Needed by {@link UUID#nameUUIDFromBytes(byte[])} to generate hardware identifier.
	 * </p>
	 * 
	 * @param arrayNamespace Array bytes that represent computer name.
	 * @param arrayName Array bytes that represent user name.
	 * @return Combined array result.
	 */
	protected byte[] combineBytes(byte[] arrayNamespace, byte[] arrayName) {
		int bytesNeeded = arrayNamespace.length + arrayName.length;
		// copyOf pads the namespace bytes with zeros up to the full length, and arraycopy then
		// fills that tail with the name bytes.
		byte[] newArray = Arrays.copyOf(arrayNamespace, bytesNeeded);
		System.arraycopy(arrayName, 0, newArray, arrayNamespace.length, arrayName.length);
		return newArray;
	}

	// ----------------------------------------------------------
	// PUBLIC METHOD(S)
	// ----------------------------------------------------------

	/**
	 * Initial step to create the unique identifier of the hardware.
	 * <p>
	 * Currently made of user name, the local host name of the machine and the product required.
	 * </p>
	 */
	public void initalize() {
		generateHWID();
	}

	/**
	 * Return the identifier for the hardware. If <code>null</code> then not initialized.
	 * 
	 * @return UUID.
	 */
	public UUID getHWID() {
		// Return the ID or NULL (if not initialized)
		return hwID;
	}

	/**
	 * Return the identifier in string mode.
	 * 
	 * @return The identifier in string mode.
	 */
	public String getHWIDString() {
		String hardwareIDString = null;

		if (hwID != null) {
			hardwareIDString = hwID.toString();
		}
		return hardwareIDString;
	}

	/**
	 * Validate if the hardware ID is the obtained from an external source.
	 * 
	 * @param inputHardwareID Hardware identifier obtained externally.
	 * @return Indicate if the hardware IDs match
	 */
	public boolean compareHWID(String inputHardwareID) {
		UUID receivedID = null;
		boolean equalID = false;

		if (hwID != null) {
			// A null input throws NullPointerException, which is not caught here.
			try {
				// Obtain the UUID
				receivedID = UUID.fromString(inputHardwareID);

			} catch (IllegalArgumentException illegalArgumentEx) {
				// Invalid string produced
				LOG.log(Level.FINEST, "Obtained hardware does not have the correct format"); //$NON-NLS-1$
			}

			if (receivedID != null) {
				// Valid format so validate the comparison
				equalID = (hwID.compareTo(receivedID) == 0);
			}
		}

		return equalID;
	}
}
