/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.certoper;

/**
 * Certificate session whose calls ask for the PIN in the SDK's own dialog (a return type of SofFactory only).
 */
public class CertOperWithPin {
}
