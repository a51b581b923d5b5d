// Stand-in for the MSA device identifier SDK's identifier supplier.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
