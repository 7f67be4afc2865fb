/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package app.sof.core.sdk.crypto;

/**
 * SDK session type that SofFactory hands out; the code calls none of its members.
 */
public class ContainerSession {
}
