/*
 * Turns a Google Play services ConnectionResult error code into a message string taken from the
 * app's resources, so a caller can show the user a readable reason for a failed connection. The
 * class holds no state, and its private constructor stops anyone creating instances. Its one
 * static method reads the string through the given context, so the text follows the device's
 * current locale.
 */
package co.belmerel.belmerel.geofence;

import android.content.Context;
import android.content.res.Resources;

import co.belmerel.belmerel.R;

import com.google.android.gms.common.ConnectionResult;

/**
 * Map error codes to messages that can be displayed to the user.
 */
public class LocationServiceErrorMessages {
    // Define an empty constructor that is not accessible.
    private LocationServiceErrorMessages() { }
	
	/**
	 * Each listed code selects exactly one string resource, and the context is used only for its
	 * Resources, so any Context of the app will do. For example, DEVELOPER_ERROR yields the
	 * connection_error_misconfigured text.
	 */
	public static String getErrorString(Context context, int errorCode) {
		String errorString;
		Resources resources = context.getResources();
		
        switch (errorCode) {
            case ConnectionResult.DEVELOPER_ERROR:
                errorString = resources.getString(R.string.connection_error_misconfigured);
                break;
            case ConnectionResult.INTERNAL_ERROR:
                errorString = resources.getString(R.string.connection_error_internal);
                break;
            case ConnectionResult.INVALID_ACCOUNT:
            	errorString = resources.getString(R.string.connection_error_invalid_account);
            	break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
            	errorString = resources.getString(R.string.connection_error_license_check_failed);
            	break;
            case ConnectionResult.NETWORK_ERROR:
                errorString = resources.getString(R.string.connection_error_network);
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
                errorString = resources.getString(R.string.connection_error_needs_resolution);
                break;
            case ConnectionResult.SERVICE_DISABLED:
                errorString = resources.getString(R.string.connection_error_disabled);
                break;
            case ConnectionResult.SERVICE_INVALID:
                errorString = resources.getString(R.string.connection_error_invalid);
                break;
            case ConnectionResult.SERVICE_MISSING:
                errorString = resources.getString(R.string.connection_error_missing);
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                errorString = resources.getString(R.string.connection_error_outdated);
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
            	errorString = resources.getString(R.string.connection_error_sign_in_required);
            	break;
            // Any code not matched above, such as SUCCESS or an arbitrary integer, gets the
            // generic unknown-error text rather than an exception or a null result.
            default:
                errorString = resources.getString(R.string.connection_error_unknown);
                break;
        }
        
        return errorString;
	}
}
