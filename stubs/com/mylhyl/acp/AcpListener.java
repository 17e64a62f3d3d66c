/* Stand-in for com.mylhyl.acp.AcpListener (not served). */
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
