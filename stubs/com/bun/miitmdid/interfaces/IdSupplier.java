/* Stand-in for the MSA SDK's identifier supplier (com.bun.miitmdid, not served). */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
