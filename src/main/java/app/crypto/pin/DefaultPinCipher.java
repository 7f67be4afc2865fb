package app.crypto.pin;

import app.sof.services.impl.LogRepositoryProvider;

public class DefaultPinCipher extends BasePinCipher {

	public DefaultPinCipher() {
		LogRepositoryProvider.getInstance().getNetClient();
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
