// Stand-in for the MSA device identifier SDK's supplier observer; only its type is named
// (by SupplierBridge).
package com.bun.miitmdid.supplier.identifier;

public interface SupplierObserver {
}
