/* Stand-in for the mobile-key certificate SDK (com.renlelio.mkey.sof), which no registry serves. */
package com.renlelio.mkey.sof.entity;

/**
 * Result of a PIN dialog or check: the PIN entered (setPin) or the old and new PIN of a change.
 */
public class PinResultVo extends ResultVo {
    private String setPin;
    private String oldPin;
    private String newPin;

    public String getSetPin() {
        return setPin;
    }

    public void setSetPin(String setPin) {
        this.setPin = setPin;
    }

    public String getOldPin() {
        return oldPin;
    }

    public void setOldPin(String oldPin) {
        this.oldPin = oldPin;
    }

    public String getNewPin() {
        return newPin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }
}
