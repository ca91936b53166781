/*
 * Produces an identifier string for the device session. A stored "regID" preference wins;
 * otherwise a value is built from the telephony device id and a random UUID.
 */
package com.quabetro.izdorov.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;

import java.util.UUID;

public class DeviceUtils {

      public static final String TOKEN_EMPTY_SYMBOL = "0";
      public static final int TOKEN_LENGTH = 140;

      public static String getImei() {
            final TelephonyManager telephonyManager = (TelephonyManager) HPApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
      }

      public static String getUniqDeviceUserSessionToker() {
            String result = "FAKE_" + getImei() + "-" + UUID.randomUUID();
            if (HPController.getPreferenceString(Context.MODE_PRIVATE, "regID") != null) {
                  result = HPController.getPreferenceString(Context.MODE_PRIVATE, "regID");
            } else {
                  // The generated value is padded with "0" up to TOKEN_LENGTH (140) characters. A
                  // value already longer is left as is, and the stored regID is never padded.
                  final int resultLenght = result.length();
                  for (int i = 0; i < TOKEN_LENGTH - resultLenght; i++) {
                        result += TOKEN_EMPTY_SYMBOL;
                  }
            }

            return result;
      }

}
