/*
 * Plain stand-in for the MSA device-identifier service (com.bun.miitmdid): a device service that is
 * not rebuilt. It answers as on a device without the service: the result comes through the listener,
 * unsupported, with empty identifiers.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isSdkLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, new IdSupplier() {
            @Override
            public String getOAID() {
                return "";
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        });
        return 1008614;
    }
}
