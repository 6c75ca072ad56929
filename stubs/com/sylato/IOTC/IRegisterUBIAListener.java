// Stand-in for the camera vendor's net-config callback interface com.sylato.IOTC.IRegisterUBIAListener.
package com.sylato.IOTC;

import android.os.Bundle;

public interface IRegisterUBIAListener {

	/** success 1 with the UID of the camera that joined the network, 0 on failure. */
	void CallbackNetconfigStatus(int success, String uid);

	void CallWifiConfigToAddDevice(int success, Bundle data);
}
