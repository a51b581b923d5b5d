// Stand-in for the MSA device identifier SDK's vendor service helper; only its type is named
// (by SupplierBridge).
package com.bun.miitmdid.supplier.identifier;

public class ServiceHelper {
}
