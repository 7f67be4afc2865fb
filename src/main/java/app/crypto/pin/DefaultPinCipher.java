/*
 * Subclass whose overrides only delegate to BasePinCipher; its constructor fetches the network
 * client again without keeping it, after the base constructor has set all services.
 */
package app.crypto.pin;

import app.sof.core.sdk.service.registry.provider.LogRepositoryProvider;

public class DefaultPinCipher extends BasePinCipher {

	public DefaultPinCipher() {
		LogRepositoryProvider.getServices().getNetClient();
	}

    @Override
    public String decryptPin(String encryptedPin, String pin){
        return super.decryptPin(encryptedPin,pin);
    }

    @Override
    public String encryptData(String cert, String inputData){
        return super.encryptData(cert,inputData);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
