/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.entity;

/**
 * Enveloped encryption key handed out by the certificate authority (not used by this stand-in).
 */
public class EncKeyInfo {
}
