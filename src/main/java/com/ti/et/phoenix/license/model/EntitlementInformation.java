package com.ti.et.phoenix.license.model;

import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.config.TILicenseResourceBundle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;

/**
 * Class used to format entitlement information fields.
 */
public class EntitlementInformation {
    /**
     * Formatting constant for SECONDS TO DAYS conversions.
     */
    private static final int SECONDS_TO_DAYS = 86400;

    /**
     * Formatting constant for SECONDS TO HOURS conversions.
     */
    private static final int SECONDS_TO_HRS = 3600;

    /**
     * Formatting constant for SECONDS TO Minutes conversions.
     */
    private static final int SECONDS_TO_MINUTES = 60;

    /**
     * Authentication token data.
     */
    private AuthTokenData tokenData;

    /**
     * License data.
     */
    private LicenseData licenseData;

    /**
     * Entitlement Format date for subscription and session characteristics.
     */
    private final SimpleDateFormat entFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Entitlement Formatter for date and time for developer fields.
     */
    private final SimpleDateFormat entDevFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Last time the license was refreshed.
     */
    private Instant lastRefresh;

    /**
     * Constructor.
     */
    public EntitlementInformation() {
        // public constructor for this class.
    }

    /**
     * Gets the current Instant.
     *
     * @return Current Instant.
     */
    Instant getCurrentInstant() {
        return Instant.now();
    }

    /**
     * Update the authToken data.
     *
     * @param tokenData Authentication token data.
     */
    void updateAuthTokenData(final AuthTokenData tokenData) {
        this.tokenData = tokenData;
    }

    /**
     * Update the license data.
     *
     * @param licenseData License data.
     */
    void updateLicenseData(final LicenseData licenseData) {
        this.licenseData = licenseData;
    }

    /**
     * Set the last time the license was refreshed.
     *
     * @param lastRefresh Time of the last Refresh.
     */
    public void setLastRefresh(final Instant lastRefresh) {
        this.lastRefresh = lastRefresh;
    }

    /**
     * Converts a epoch seconds to formatted date string.
     *
     * @param epochSeconds epoch seconds to format.
     * @return formatted date string.
     */
    String getFormattedDate(final long epochSeconds) {
        String formattedDate = "";
        // Zero and negative epoch values return an empty string instead of a 1970 date.
        if (epochSeconds > 0) {
            final Instant instant = Instant.ofEpochSecond(epochSeconds);

            final Date date = Date.from(instant);
            // Formats in the JVM default time zone, because the SimpleDateFormat sets none.
            formattedDate = entFormat.format(date);
        }

        return formattedDate;
    }

    /**
     * Convert epoch seconds to formatted date and time string.
     *
     * @param epochSeconds epoch seconds to format.
     * @return formatted date and time string.
     */
    String getFullDateTime(final long epochSeconds) {
        String formattedDate = "";
        if (epochSeconds > 0) {
            final Instant instant = Instant.ofEpochSecond(epochSeconds);
            final Date date = Date.from(instant);

            formattedDate = entDevFormat.format(date);
        }

        return formattedDate;
    }

    /**
     * Extract the number of minutes between the refresh period and iat.
     *
     * @param rfr Refresh Period.
     * @param iat License IAT field.
     *
     * @return Minutes between both values, or -1 if rfr is not after iat.
     */
    double calculateRefreshPeriodInMinutes(final long rfr, final long iat) {
        double refreshPeriodMinutes = -1.0;

        // Equal or reversed values return -1.0, which the refresh-period message then shows as is.
        if (rfr > iat) {
            final double difference = rfr - iat;
            final double rawMin = difference / SECONDS_TO_MINUTES;

            // new BigDecimal(double) keeps the exact binary value, and UP rounds away from zero.
            // So 100 seconds gives 1.6666... minutes, stored as 1.667, while 90 seconds stays
            // exactly 1.5.
            final BigDecimal decMinutes = new BigDecimal(rawMin).setScale(3, RoundingMode.UP);

            refreshPeriodMinutes = decMinutes.doubleValue();
        }

        return refreshPeriodMinutes;
    }

    /**
     * Calculate the remaining time until the session expires.
     *
     * Note: The sessions time is based on the expiration to the token.
     *
     * @param expSeconds the license expiration time in seconds.
     * @param now Current time.
     *
     * @return Remaining days, hours and minutes until the session expires; all zero if none remain.
     */
    int[] calculateSessionRemainingTime(final long expSeconds, final Instant now) {
        int[] timeRemaining = new int[3];

        // A non-positive expiry or a null now keeps the default {0, 0, 0}.
        if (expSeconds > 0 && now != null) {
            long days = 0;
            long hrs = 0;
            long minutes = 0;

            // The epoch second of now is taken once, so all three parts come from the same
            // remaining value.
            final long remaining = expSeconds - now.getEpochSecond();

            if (remaining > 0) {
                // The remainder is dropped at each step. 90061 seconds is 1 day, 1 hour, 1 minute
                // and 1 second, and gives {1, 1, 1}. Leftover seconds never appear.
                days = Math.floorDiv(remaining, SECONDS_TO_DAYS);

                final long hrRemaining = remaining % SECONDS_TO_DAYS;
                hrs = Math.floorDiv(hrRemaining, SECONDS_TO_HRS);

                final long minuteRemaining = hrRemaining % SECONDS_TO_HRS;
                minutes = Math.floorDiv(minuteRemaining, SECONDS_TO_MINUTES);
            }

            // The long-to-int casts are lossless for hours and minutes. They also hold for days up
            // to about 5.8 million years.
            timeRemaining = new int[] { (int) days, (int) hrs, (int) minutes };
        }

        return timeRemaining;
    }

    /**
     * Get entitlement account.
     *
     * @return Account.
     */
    public String getAccount() {
        String account = "";

        if (tokenData != null && tokenData.getEmail() != null) {
            account = tokenData.getEmail();
        }
        return account;
    }

    /**
     * Get Subscription Expiration Date.
     *
     * @return Subscription Expiration Date.
     */
    public String getSubscriptionExpirationDate() {
        // Requires license data to have been supplied first. Otherwise licenseData is null and
        // this throws.
        return getFormattedDate(licenseData.getIBE());
    }

    /**
     * Get the Session Remaining Time.
     *
     * @return Session Remaining Time.
     */
    public String getSessionRemainingTime() {
        final String formatString = TILicenseResourceBundle.BUNDLE.getString("entitlement.session.expiration");

        final int[] remainingTime = calculateSessionRemainingTime(licenseData.getEXP(), getCurrentInstant());

        // The bundle pattern gets days, hours and minutes as arguments 0, 1 and 2.
        return MessageFormat.format(formatString, remainingTime[0], remainingTime[1], remainingTime[2]);
    }

    /**
     * Get the Server Information.
     *
     * @return Server Information.
     */
    public String getServerInformation() {
        return LicenseConfig.getInstance().getEnvironmentURL();
    }

    /**
     * Get Subscription start date and time.
     *
     * @return Subscription start date and time.
     */
    public String getSubscriptionStartDateTime() {
        return getFullDateTime(licenseData.getIBB());
    }

    /**
     * Get Session start date and time.
     *
     * @return Session start date and time.
     */
    public String getSessionStartDateTime() {
        return getFullDateTime(licenseData.getIAT());
    }

    /**
     * Get the hardware ID.
     *
     * @return Get the hardware ID.
     */
    public String getHardwareID() {
        return LicenseConfig.getInstance().getHardwareID().getHWIDString();
    }

    /**
     * Get the Refresh Period in minutes.
     *
     * @return Get the Refresh Period in minutes.
     */
    public String getRefreshPeriodInMinutes() {
        final String formatString = TILicenseResourceBundle.BUNDLE.getString("entitlement.refreshPeriod.minutes");
        final double refreshPeriodMin = calculateRefreshPeriodInMinutes(licenseData.getRFR(), licenseData.getIAT());

        return MessageFormat.format(formatString, refreshPeriodMin);
    }

    /**
     * Get Last Refresh.
     *
     * @return Get Last Refresh.
     */
    public String getLastRefreshDateTime() {
        // A missing refresh time stays at 0, which getFullDateTime shows as an empty string.
        long seconds = 0;
        if (lastRefresh != null) {
            seconds = lastRefresh.getEpochSecond();
        }

        return getFullDateTime(seconds);
    }

    /**
     * Get the Access Token Expiration Date and Time.
     *
     * @return Access Token Expiration Date and Time.
     */
    public String getAcessTokenExpirationDateTime() {
        // Same sum as AuthTokenData.getAccessTokenExpiration. It requires token data to be set.
        return getFullDateTime(tokenData.getExpiresIn() + tokenData.getIssuedAt());
    }
}
