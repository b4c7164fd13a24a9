/*
 * Returns a per-install device id: the value saved in UserPrefs if there is one, else the platform
 * ANDROID_ID, else a random value. A newly derived id is saved so later calls reuse it. The
 * returned string always carries an "a" prefix that the saved value lacks.
 */
package com.raltator.android.app.encrypt;

import android.provider.Settings;

import com.valnolor.cpb.comm.App;

import java.math.BigInteger;
import java.security.SecureRandom;

import unnamed.UserPrefs;

    public class OpenUDID
    {
        public static String getOpenUDID()
        {
            
            final UserPrefs preferences = UserPrefs.getInstance(App.instance());
            String openUdid = preferences.getOpenUdid();
            boolean existingOpenUdidFound = true;
            // Only a null or empty saved id triggers a lookup; a saved id skips the checks below
            // and is not saved again.
            if (null == openUdid || "".equals(openUdid)) {
            openUdid = Settings.Secure.getString(App.instance().getContentResolver(), Settings.Secure.ANDROID_ID);
            existingOpenUdidFound = false;
            } 
            
            // Fall back to a random id when no usable Android id is available
            if (!existingOpenUdidFound && (null == openUdid || openUdid.equals("9774d56d682e549c") || (openUdid.length()<15 )))
            {
                final SecureRandom random = new SecureRandom();
                // BigInteger(64, random) is non-negative and below 2^64, so its hex form has at
                // most 16 digits and is shorter when the leading digits are zero.
                openUdid = (new BigInteger(64, random).toString(16));
            } 

            if (!existingOpenUdidFound)
            {
                preferences.setOpenUdid(openUdid);
            }
            return "a"+openUdid;
        }
    }
