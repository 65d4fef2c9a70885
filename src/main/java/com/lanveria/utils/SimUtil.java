/*
 * Reports SIM and carrier details from TelephonyManager, taken from ContextManager's context. Each
 * method fetches the service on its own and shares no state. The SIM operator code is read only
 * when the SIM state is READY.
 */
package com.lanveria.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lanveria.context.ContextManager;

public class SimUtil {

    /**
     * Maps SIM state to a display string: READY gives the network operator name, ABSENT gives the
     * no-SIM message, PIN, PUK or network lock gives the locked message, and every other state
     * gives "UNKNOW REASON". The initial value is replaced in every branch.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static String getOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) ContextManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);

        int simState = telephonyManager.getSimState();
        String operatorName = "SIM CARD HAVA BE LOCKED";
        if (simState == TelephonyManager.SIM_STATE_READY) {
            operatorName = telephonyManager.getNetworkOperatorName();
        } else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            operatorName = "HAVE NO SIM CARD";
        } else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_PIN_REQUIRED
                || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_PUK_REQUIRED
                || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
            operatorName = "SIM CARD HAVA BE LOCKED";
        } else {
            operatorName = "UNKNOW REASON";
        }

        return operatorName;
    }

    /**
     * Returns the SIM operator code only for a READY SIM and null in every other state, so callers
     * must check for null.
     */
    public static String getSimOperatorCode() {
        TelephonyManager telephonyManager = (TelephonyManager) ContextManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            return telephonyManager.getSimOperator();
        } else {
            return null;
        }
    }

    /**
     * Builds "networkName=simCode". When the SIM is not READY the text ends at "=", so a carrier
     * name with no SIM still gives "name=".
     */
    public static String getSimInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) ContextManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder builder = new StringBuilder();
        builder.append(telephonyManager.getNetworkOperatorName());
        builder.append("=");
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            builder.append(telephonyManager.getSimOperator());
        }
        return builder.toString();
    }
}
