/*
 * Accepts a release reply only if all of these hold: "iss" is non-empty and equals the license
 * ISS; the entry keyed by the license's JTI is true; "iat" and "exp" are both positive. Each check
 * runs only while the earlier ones have passed.
 */
package com.ti.et.phoenix.license.release;

import com.ti.et.phoenix.license.json.TIJsonObject;
import com.ti.et.phoenix.license.model.LicenseData;

public class ReleaseValidator{

    private ReleaseValidator(){
    }

    public static boolean validateRelease(TIJsonObject releaseResponse, LicenseData licenseData){
        boolean isValid=true;

        if(releaseResponse.getJsonStringValueByKey("iss").isEmpty() ||
                !releaseResponse.getJsonStringValueByKey("iss").equals(licenseData.getISS())){
            isValid=false;
        }

        // The key is the JTI value itself, so JTI "abc" requires "abc": true.
        if(isValid && !releaseResponse.getJsonBooleanValueByKey(licenseData.getJTI())){
            isValid = false;
        }
        if(isValid && (releaseResponse.getJsonIntValueByKey("iat") <=0 ||
                releaseResponse.getJsonIntValueByKey("exp")<=0  )){
            isValid = false;
        }

        return isValid;
    }
}
