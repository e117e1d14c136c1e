/*
 * Releases the stored license on the server and checks the reply. initReleaseFlow reads the auth
 * token and license from LicenseStoreData, builds the headers and the release URL, then posts with
 * no body through the TIRestCreator singleton. The JSON reply is validated against the same stored
 * license. Network or JSON failures are reworded by manageReleaseException and rethrown, and a
 * reply that fails validation becomes a ReleaseException that forces sign-out. The protected steps
 * can each be overridden on their own.
 */
package com.ti.et.phoenix.license.release;

import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.errors.LicenseErrorAction;
import com.ti.et.phoenix.license.errors.LicenseErrorCode;
import com.ti.et.phoenix.license.exceptions.ReleaseException;
import com.ti.et.phoenix.license.exceptions.RestException;
import com.ti.et.phoenix.license.exceptions.TIJsonException;
import com.ti.et.phoenix.license.exceptions.TILicenseException;
import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.model.AuthTokenData;
import com.ti.et.phoenix.license.model.LicenseData;
import com.ti.et.phoenix.license.model.LicenseStoreData;
import com.ti.et.phoenix.license.rest.TIRestCreator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReleaseHandler {
    private static final String         RELEASE_TAG = "release";
    private static final Logger LOG = Logger.getLogger(ReleaseHandler.class.getName());


    protected String generateRequestURL(LicenseData licenseData){
        StringBuffer urlRequest= new StringBuffer();
        urlRequest.append(LicenseConfig.getInstance().obtainReleaseEndpoint());
        // The JTI is appended raw as the whole query key, so JTI "abc" yields
        // "<endpoint>?abc&release".
        urlRequest.append('?').append(licenseData.getJTI());
        urlRequest.append('&').append(RELEASE_TAG);

        LOG.log(Level.FINEST,"Release URL: " + urlRequest.toString());
        return urlRequest.toString();
    }

    protected Map<String,String> generateHeader(AuthTokenData authTokenData){

        Map<String,String>header= new LinkedHashMap<>();
        header.put("Content-Type","application/x-www-form-urlencoded");
        // TIRestCreator masks this header when it logs the request.
        header.put("Authorization", "Bearer "+ authTokenData.getAccessToken());
        header.put("Cache-Control","no-cache");
        return header;

    }

    protected TIJsonObject releaseLicense(String requestURL, Map<String,String>headers, TIRestCreator restCreator) throws RestException,TIJsonException{
        return restCreator.executePostCall(requestURL,headers);
    }

    protected boolean isValidRelease(TIJsonObject jsonObject,LicenseData licenseData){
        return ReleaseValidator.validateRelease(jsonObject,licenseData);
    }

    /**
     * The exception is changed in place and rethrown by the caller. A network failure keeps its
     * code and only gets NO_ACTION. Any other code becomes TI_SIGNOUTERROR with forced sign-out.
     */
    protected void manageReleaseException( TILicenseException releaseException) {
        if(releaseException.getErrorCode().equals(LicenseErrorCode.TI_NETWORKFAILURE)){
            releaseException.setErrorAction(LicenseErrorAction.NO_ACTION);
        }else{
            // The title must be read before setErrorCode overwrites the code it comes from.
            releaseException.setExceptionMessage(releaseException.getErrorCode().getErrorTitle());
            releaseException.setErrorCode(LicenseErrorCode.TI_SIGNOUTERROR);
            releaseException.setErrorAction(LicenseErrorAction.FORCE_SIGNOUT_ACTION);

        }
    }
    protected boolean executeReleaseProcess(String requestURL,Map<String,String>header,
                                               TIRestCreator restCreator) throws TILicenseException{


        TIJsonObject jsonObject=null;

        try{
            jsonObject=releaseLicense(requestURL,header,restCreator);

        } catch (RestException | TIJsonException exception) {
            manageReleaseException(exception);
            // The same exception object, now carrying the rewritten code and action, propagates.
            throw exception;

        }

        // The reply is checked against the license in the store, not against the URL that was
        // sent.
        boolean validRelease=isValidRelease(jsonObject, LicenseStoreData.getInstance().getLicenseData());

        if(validRelease){
            return true;
        }else{
            throw new ReleaseException(LicenseErrorCode.TI_SIGNOUTERROR, "Invalid Release Data", LicenseErrorAction.FORCE_SIGNOUT_ACTION);
        }

    }




    public boolean initReleaseFlow() throws TILicenseException{

        Map<String,String>header= generateHeader(LicenseStoreData.getInstance().getAuthTokenData());

        String releaseURL=generateRequestURL(LicenseStoreData.getInstance().getLicenseData());

        return executeReleaseProcess(releaseURL,header,TIRestCreator.getInstance());
    }

}
