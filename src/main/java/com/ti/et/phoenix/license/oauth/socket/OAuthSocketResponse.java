/*
 * Builds the HTML page sent back to the browser after an OAuth sign-in or sign-out. createHTML
 * chooses the title, result text and message from two flags, then joins a head and a body. The
 * head holds the title and a style block that starts with font-face CSS loaded from the classpath.
 * The body holds a logo loaded from the classpath, the message and an instruction line. When
 * either resource is missing or unreadable, the page still builds: the logo falls back to a text
 * paragraph and the font CSS to an empty string.
 */
package com.ti.et.phoenix.license.oauth.socket;

import com.ti.et.phoenix.license.config.TILicenseResourceBundle;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This HTML will be generated and sent as response to Browser in order to show login response and errors.
 */
public class OAuthSocketResponse {
    private static final Logger LOG = Logger.getLogger(OAuthSocketResponse.class.getName());

    /**
     * The private constructor leaves the static methods as the only way in.
     */
    private OAuthSocketResponse() {
    }

    /**
     * The title joins the two strings with one space, so a title "A" and a message "B" gives the
     * title text "A B".
     */
    private static StringBuffer createHeader(String title, String message) {
        final StringBuffer head = new StringBuffer(100);
        head.append("<head>")
                .append("<title>")
                .append(title)
                .append(' ')
                .append(message)
                .append("</title>")
                .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">")
                .append(createStyle())
                .append("</head>");

        return head;
    }

    private static StringBuffer createStyle() {
        final StringBuffer style = new StringBuffer(394);
        style.append("<style>");
        // The loaded font-face CSS comes before the class rules in the same style block; if it
        // failed to load, the font-family list still falls back to Arial and then sans-serif.
        style.append(loadFontFace());
        style.append(".main-div{text-align:center;margin-top:71px;}")
                .append(".separator{height:3px;width:439px;border:none;background-color:#E3E6EA;}")
                .append(".font{")
                .append("font-family: 'Lato', Arial, sans-serif;")
                .append("color: #4F5257;")
                .append("}")
                .append(".message{font-size:46px;font-weight:bold;letter-spacing:0.58px;line-height:55px;margin-top:110px;margin-bottom:73px;}")
                .append(".instruction{font-size:31px;letter-spacing:0.39px;line-height:38px;margin-top:49px;}")
                .append("</style>");

        return style;
    }

    private static StringBuffer createBody(String message) {
        final StringBuffer body = new StringBuffer(123);
        // The body is, in order, the logo, the message paragraph, a separator rule and the
        // instruction text from the resource bundle.
        body.append("<body>")
                .append("<div class='main-div'>")
                .append(loadTILogo())
                .append("<p class='font message'>")
                .append(message)
                .append("</p>")
                .append("<hr class='separator'>")
                .append("<p class='font instruction'>")
                .append(TILicenseResourceBundle.BUNDLE.getString("oauth.instruction"))
                .append("</p>")
                .append("</div>")
                .append("</body>");

        return body;
    }

    private static String loadTILogo() {
        LOG.log(Level.FINEST, "Loading logo");
        // This default is kept when the logo cannot be read. A missing resource gives a null
        // stream, which try-with-resources accepts; readFileContent then throws
        // FileNotFoundException, and the catch below handles it as an IOException.
        String logo = "<p class='font'>Northwind Labs</p>";
        try (InputStream stream = OAuthSocketResponse.class.getResourceAsStream("/com/ti/et/phoenix/license/oauth/socket/TI_Logo.svg")) {
            logo = readFileContent(stream);
        } catch (IOException ex) {
            //Just return the String
            LOG.log(Level.FINEST, "Failed to load logo. " + ex.getMessage());
        }
        return logo;
    }

    private static String loadFontFace() {
        LOG.log(Level.FINEST, "Loading FontFace");
        // An empty string leaves only the built-in class rules in the style block.
        String font = "";
        try (InputStream stream = OAuthSocketResponse.class.getResourceAsStream("/com/ti/et/phoenix/license/oauth/socket/font-face_Lato.css")) {
            font = readFileContent(stream);
        } catch (IOException ex) {
            //Just return the String
            LOG.log(Level.FINEST, "Failed to load FontFace. " + ex.getMessage());
        }
        return font;
    }

    /**
     * This method will read a file content and return all readed data as a String
     * @param is inputStream for reading
     * @return the content, each line terminated by a newline
     * @throws IOException
     * @throws FileNotFoundException if the stream is null
     */
    private static String readFileContent(InputStream is) throws IOException {
        if (is != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                // available() is used only for this log entry and does not bound the read.
                LOG.log(Level.FINEST, "Read File: " + is.available());
                StringBuilder text = new StringBuilder();
                String line = reader.readLine();
                while (line != null) {
                    // readLine drops line terminators, so each line gets '\n' back: CRLF input
                    // becomes LF, and the last line ends with '\n' even if the file did not.
                    text.append(line).append('\n');
                    line = reader.readLine();
                }
                LOG.log(Level.FINEST, "Read Done: " + text.length());
                return text.toString();
            }
        } else {
            throw new FileNotFoundException("Resource not found.");
        }
    }

    //This is the main method, which will build the whole HTML page
    public static StringBuffer createHTML(boolean isSignIn, boolean ok) {
        StringBuffer htmlPage = new StringBuffer(110);
        String title;
        String message;
        String msgResult;
        // Only the sign-in title comes from the resource bundle; the sign-out title is a fixed
        // literal.
        title = isSignIn ? TILicenseResourceBundle.BUNDLE.getString("login.title") : "Sign Out";
        // msgResult appears only in the page title, while message goes into the visible body.
        msgResult = ok ? TILicenseResourceBundle.BUNDLE.getString("oauth.success.result") : TILicenseResourceBundle.BUNDLE.getString("oauth.fail.result");

        if (isSignIn) {
            message = ok ? TILicenseResourceBundle.BUNDLE.getString("oauth.signIn.success.message") : TILicenseResourceBundle.BUNDLE.getString("oauth.signIn.fail.message");
        } else {
            message = ok ? TILicenseResourceBundle.BUNDLE.getString("oauth.signOut.success.message") : TILicenseResourceBundle.BUNDLE.getString("oauth.signOut.fail.message");
        }

        // The page is the doctype and opening html tag, then the head, the body and the closing
        // tag, appended in that order.
        htmlPage.append("<!DOCTYPE html><!-- Copyright (c) 2021 by Northwind Labs. All Rights Reserved --><html>");
        htmlPage.append(createHeader(title, msgResult));
        htmlPage.append(createBody(message));
        htmlPage.append("</html>");
        return htmlPage;
    }
}
