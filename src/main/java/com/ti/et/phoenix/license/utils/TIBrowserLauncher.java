/*
 * Opens a URL in the desktop browser: on macOS it runs the open command and logs its merged
 * output, and on every other platform it hands the URL to the rundll32 URL protocol handler.
 */
package com.ti.et.phoenix.license.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TIBrowserLauncher
{
	private final static Logger LOG = Logger.getLogger(TIBrowserLauncher.class.getName());

	/**
	 * This method will open the system browser with the parameter provided
	 * @param url to be opened
	 * @throws IOException
	 */
	public static void executeURLInBrowser(String url) throws IOException
	{
		if (PlatformManager.isMac())
		{
			ProcessBuilder pb = new ProcessBuilder("open", url);
			// Merging stderr into stdout lets one reader drain both streams, so the child cannot
			// stall on a full error pipe.
			pb.redirectErrorStream(true);
			BufferedReader outBuffer = null;
			try
			{
				Process process = pb.start();
				outBuffer = new BufferedReader(new InputStreamReader(process.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = outBuffer.readLine();
				while (line != null)
				{
					sb.append(line);
					line = outBuffer.readLine();
				}
				LOG.log(Level.FINEST, "Launching browser " + sb.toString());
			}
			catch (IOException e)
			{
				// A macOS launch failure is only logged; the declared IOException can still come
				// from closing the reader or from the exec call below.
				LOG.log(Level.FINEST, "Error launching browser: " + e.getMessage());
			}
			finally
			{
				if (outBuffer != null)
					outBuffer.close();
			}
		}
		else
		{
			LOG.log(Level.FINEST, "Launching browser");
			// The started process is neither read nor waited on.
			Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", url});
		}
	}
}
