package com.ti.et.phoenix.license.oauth.socket;

import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.exceptions.OAuthException;
import com.ti.et.phoenix.license.oauth.MockOAuthLoginTrigger;
import com.ti.et.phoenix.license.oauth.OAuthTriggerInterface;
import com.ti.et.phoenix.license.utils.TIBrowserLauncher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class will be used to launch a socket listener in order to get OAuth response from system browser
 * The port is taken from LicenseConfig.
 * Will Listen to the port and try to extract information from OAuth, in order to obtain login token and find errors.
 * Will send response to browser
 */
public class OAuthSocketListener {

    /**
     * Every path in this class stores at most one map in response, holding either code and state
     * or a single error entry.
     */
    private static final Logger LOG = Logger.getLogger(OAuthSocketListener.class.getName());
    private static final String CODE_TAG = "code";
    private static final String STATE_TAG = "state";
    private static final String ERROR_TAG = "error";
    private static final String DEFAULT_ERROR_CODE = "GenericErrorCode";

    private ServerSocket oauthServSocket;
    private Socket oauthSocket;
    private Thread browserThread;
    private Map<String, String> response = null;
    private OAuthTriggerInterface loginTrigger;

    /**
     * Create one listener per sign-in attempt. executeSocketListener overwrites the socket, thread
     * and trigger fields on each call.
     */
    public OAuthSocketListener() {
    }

    /**
     * Will receive a map with the error or the login token data. Any way it will be only one response
     * @return the parsed response, or null if none was received yet
     */
    public Map<String, String> getResponse() {
        return response;
    }

    /**
     * Lets tests install the trigger that waitForResponse checks, without opening a socket.
     */
    protected void setLoginTrigger(OAuthTriggerInterface loginTrigger) {
        this.loginTrigger = loginTrigger;
    }

    /**
     * This method is used to start the given thread.
     * When the login trigger is a mock (testing), this method will wait until the thread work on background is
     * finished
     *
     * @param t the listening thread
     */
    protected void waitForResponse(Thread t) {
        // The thread is joined only for the mock trigger, so tests run synchronously. In real use
        // this returns at once and the result reaches the trigger through the listener thread.
        t.start();
        if (loginTrigger instanceof MockOAuthLoginTrigger) {
            LOG.log(Level.FINEST, "Waiting for the thread in a Mock perspective");
            try {
                t.join();
            } catch (InterruptedException ex) {
                LOG.log(Level.FINEST, "Listening to browser interrupted");
            }
        }
    }

    /**
     * This method is used to extract the OAuth response 
     * 
     * @param in The message received from OAuth
     * @return The header information
     * @throws OAuthException in case that the stream is missing or an IO Error occur
     */
    protected StringBuffer getResultHeaders(InputStream in) throws OAuthException {
        // Reads one character at a time and stops at the first blank line (CRLF CRLF), so only the
        // request line and headers are kept. The callback data is in the request line, and
        // stopping here avoids blocking on a browser that keeps the connection open. If the stream
        // ends first, whatever was read is returned.
        StringBuffer sb = new StringBuffer();
        Reader reader = null;

        if (in != null) {
            reader = new InputStreamReader(in);
            try {
                int b = reader.read();
                while (b != -1) {
                    sb.append((char) b);
                    if (sb.toString().contains("\r\n\r\n")) {
                        break;
                    }
                    b = reader.read();
                }
            } catch (IOException ex) {
                throw new OAuthException(ex.getMessage(), ex);
            }

            LOG.log(Level.FINEST, "Login Info Obtained: " + sb);
            return sb;
        } else {
            // A null stream is reported as an OAuthException, which the listener thread turns into
            // the default error page.
            throw new OAuthException(LicenseErrorCode.TI_SIGNININITERROR, "Unable to read response data", LicenseErrorAction.CLOSE_ACTION);
        }

    }

    /**
     * This method will parse the header information and try to find the data obtained after login
     * @param header the request headers received from the browser
     * @return a map with the code and state, or with an error
     */
    protected Map<String, String> generateDataFromHeader(StringBuffer header) {
        LinkedHashMap<String, String> resultData = new LinkedHashMap<String, String>();
        // Each pattern anchors on its delimiters. For "GET /?code=ab-1&state=x_9 HTTP/1.1" the
        // code match is "?code=ab-1&". Taking the text after '=' and dropping the last character
        // yields "ab-1".
        Pattern pattern = Pattern.compile("\\?code=[a-zA-Z 0-9 \\- _]+&");
        Pattern patternError = Pattern.compile("\\?error=[a-zA-Z 0-9 A-Z \\- _]+&");
        // The state value must be followed by " HTTP", so it has to be the last query parameter.
        // In "state=x_9 HTTP", the text from after '=' up to the last " HTTP" yields "x_9", also
        // when the state itself holds "HTTP".
        Pattern patternState = Pattern.compile("state=[a-zA-Z 0-9 \\- _]+ HTTP");
        String responseData = null;
        String stateData = "";

        if (header != null) {
            Matcher matcher = pattern.matcher(header);
            if (matcher.find()) {
                LOG.log(Level.INFO, "Login response contains code tag");
                responseData = matcher.group();
                resultData.put(CODE_TAG, responseData.substring(responseData.indexOf('=') + 1, responseData.length() - 1));
                matcher = patternState.matcher(header);
                if (matcher.find()) {
                    LOG.log(Level.INFO, "Login response contains state tag");
                    responseData = matcher.group();
                    resultData.put(STATE_TAG, responseData.substring(responseData.indexOf('=') + 1, responseData.lastIndexOf(" HTTP")));
                } else {
                    LOG.log(Level.FINEST, "Login response unexpected pattern: No state");
                    // A code without a state is treated as a failure, so callers never receive a
                    // code they cannot match to a state.
                    resultData.clear();
                    resultData.put(ERROR_TAG, DEFAULT_ERROR_CODE);
                }
            } else {
                LOG.log(Level.FINEST, "Login response unexpected pattern: No code");
                matcher = patternError.matcher(header);
                if (matcher.find()) {
                    LOG.log(Level.FINEST, "Login response contains error tag");
                    responseData = matcher.group();
                    resultData.put(ERROR_TAG, responseData.substring(responseData.indexOf("=") + 1, responseData.length() - 1));
                    matcher = patternState.matcher(header);
                } else {
                    LOG.log(Level.FINEST, "Login response default error");
                    resultData.put(ERROR_TAG, DEFAULT_ERROR_CODE);
                }
            }
        } else {
            // A null header produces the same generic error as an unrecognised one, so the result
            // map is never empty.
            resultData.put(ERROR_TAG, DEFAULT_ERROR_CODE);
        }
        return resultData;
    }

    /**
     * response stays unchanged for a null header. getResultHeaders never returns null, so on the
     * normal path response is set before sendResponseToSocket reads it.
     */
    protected void validateOAuthResponse(StringBuffer header) {
        if (header != null) {
            response = generateDataFromHeader(header);
        }
    }

    protected void generateDefaultError() {
        response = new LinkedHashMap<String, String>();
        response.put(ERROR_TAG, DEFAULT_ERROR_CODE);
    }

    /**
     * Requires response to be non-null. The page shows failure whenever an error entry is present.
     * Closing the stream also closes the socket, so this can be called only once per connection.
     */
    protected void sendResponseToSocket(OutputStream out) throws IOException {
        String message;
        LOG.log(Level.FINEST, "Sending response to browser");
        message = OAuthSocketResponse.createHTML(true, !response.containsKey(ERROR_TAG)).toString();
        // Content-Length must count the UTF-8 bytes, not the characters, because the page can
        // contain non-ASCII text from the resource bundle.
        byte[] body = message.getBytes("UTF-8");

        String headerContent = "Content-Length: " + body.length;
        out.write("HTTP/1.1 200 OK\r\n".getBytes());
        out.write("Content-Type: text/html\r\n".getBytes());
        out.write(headerContent.getBytes());
        // This both ends the Content-Length line and adds the blank line that separates the
        // headers from the body.
        out.write("\r\n\r\n".getBytes());

        //Send the message
        out.write(body);
        out.flush();
        out.close();
        LOG.log(Level.FINEST, "Response sent to browser");
    }

    /**
     * This method is used to close the sockets and interrupt the listening thread
     */
    public void closeSockets() {
        if (oauthSocket != null) {
            LOG.log(Level.FINEST, "Trying to close socket");
            try {
                oauthSocket.close();
                LOG.log(Level.FINEST, "Closing socket");
            } catch (IOException ex) {
                LOG.log(Level.FINEST, "Cannot close socket");
            }
            oauthSocket = null;
        }
        if (oauthServSocket != null) {
            LOG.log(Level.FINEST, "Trying to close socket");
            try {
                oauthServSocket.close();
                LOG.log(Level.FINEST, "Closing socket server");
            } catch (IOException ex) {
                LOG.log(Level.FINEST, "Cannot close socket server");
            }
            oauthServSocket = null;
        }
        if (browserThread != null) {
            LOG.log(Level.FINEST, "Interrupting browser thread");
            browserThread.interrupt();
            browserThread = null;
        }
    }

    /**
     * This method is used to generate a socket, listen and send response.
     * A server socket is opened on the port configured in LicenseConfig, and an exception is launched in case that is not possible to listen that port.
     * After that the system browser is launched with the OAuth request URL, and a listener thread is started which waits for the
     * browser to connect, extracts the OAuth response and sends a page back to the browser.
     * Is possible to interrupt this service calling closeSockets method.
     *
     * @param oauthRequestURL The OAuth request URL
     * @param loginTrigger The trigger notified when listening is finished
     * @throws OAuthException In case of any error
     */
    public void executeSocketListener(String oauthRequestURL, OAuthTriggerInterface loginTrigger) throws OAuthException {
        this.loginTrigger = loginTrigger;
        try {
            LOG.log(Level.FINEST, "Creating Socket Listener");
            // Binds only to the loopback interface, so only local processes such as the browser
            // can reach the callback. Backlog 0 selects the platform default.
            oauthServSocket = new ServerSocket(LicenseConfig.getInstance().getPort(), 0, InetAddress.getLoopbackAddress());
            // A timeout of 0 makes accept wait indefinitely. Listening ends only when a connection
            // arrives or closeSockets is called.
            oauthServSocket.setSoTimeout(0);
            LOG.log(Level.FINEST, "Listening Port: " + oauthServSocket.getLocalPort());
        } catch (IOException ex) {
            LOG.log(Level.FINEST, "Cannot generate Socket");
            throw new OAuthException(LicenseErrorCode.TI_SIGNININITERROR, ex.getMessage(), LicenseErrorAction.CLOSE_ACTION, ex);
        }
        //This call will open the browser
        callBrowser(oauthRequestURL);
        //Here we create the new listening thread (the listener)
        BrowserListenerThread listenerThread = new BrowserListenerThread(oauthServSocket, oauthSocket);
        browserThread = new Thread(listenerThread);
        browserThread.setName("Browser-Thread");
        //In this point, listening will start
        waitForResponse(browserThread);
    }

    /**
     * This method will call browser with the given URL
     * in case that an exception occur will be thrown to the caller 
     * @param oauthRequestURL the URL to open
     * @throws OAuthException if the browser cannot be launched
     */
    public void callBrowser(String oauthRequestURL) throws OAuthException {
        try {
            TIBrowserLauncher.executeURLInBrowser(oauthRequestURL);
        } catch (IOException ex) {
            LOG.log(Level.FINEST, "Error while executing browser: " + ex.getMessage());
            throw new OAuthException(LicenseErrorCode.TI_SIGNININITERROR, "Error while executing browser", LicenseErrorAction.CLOSE_ACTION, ex);
        }
    }

    //This class will be a listener, which will be waiting the socket response
    //in case that an error occurs, will notify the login trigger that listening finished
    //in other case, will send the response
    class BrowserListenerThread implements Runnable {

        private static final Logger LOG = Logger.getLogger(BrowserListenerThread.class.getName());

        private final ServerSocket serverSocket;
        private Socket resultSocket;

        /**
         * a runnable which accepts the browser connection on the given ServerSocket
         * @param socket the server socket to accept on
         * @param resultSocket the socket holding the accepted connection
         */
        public BrowserListenerThread(final ServerSocket socket, final Socket resultSocket) {
            serverSocket = socket;
            this.resultSocket = resultSocket;
        }

        /**
         * This listener will be waiting for a single connection from the browser.
         */
        @Override
        public void run() {
            try {
                LOG.log(Level.FINEST, "Start Socket Listener");
                //Server socket must exist to accept the browser connection
                if (serverSocket != null) {
                    resultSocket = serverSocket.accept();
                    if (resultSocket != null) {
                        StringBuffer headers = getResultHeaders(resultSocket.getInputStream());
                        validateOAuthResponse(headers);
                        sendResponseToSocket(resultSocket.getOutputStream());
                    }
                    // The trigger is told that listening finished on every path; callers then read
                    // the outcome from getResponse.
                    loginTrigger.updateSocketListenerStatus(true);
                } else {
                    LOG.log(Level.FINEST, "Socket is closed and null");
                    throw new IOException("Socket is closed and null");
                }
            } catch (SocketTimeoutException ex) { //In this case, a timeout will not be considered as a error. It is only a not response message.
                LOG.log(Level.FINEST, "Socket Timeout: " + ex.getMessage());
                loginTrigger.updateSocketListenerStatus(true);
            } catch (IOException ex) { //In case that an error occurs, then a flag will be set as true in order to generate an error
                LOG.log(Level.FINEST, "Error while listening to socket: " + ex.getMessage());
                loginTrigger.updateSocketListenerStatus(true);
            } catch (OAuthException ex) {
                LOG.log(Level.FINEST, "Error while reading response data: " + ex.getMessage());
                // The default error is set before replying, because sendResponseToSocket reads
                // response to choose the failure page.
                generateDefaultError();
                try {
                    sendResponseToSocket(resultSocket.getOutputStream());
                } catch (IOException ex1) {
                    LOG.log(Level.FINEST, "Error while sending response to browser: " + ex1.getMessage());
                }
                loginTrigger.updateSocketListenerStatus(true);
            }
        }

    }

}
