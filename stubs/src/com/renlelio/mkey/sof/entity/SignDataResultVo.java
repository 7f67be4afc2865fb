/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.entity;

/**
 * Result of a file signature (files are not signed by this stand-in).
 */
public class SignDataResultVo extends ResultVo {
}
