/*
 * Callback reporting whether StartCommsTask managed to start communications.
 */
package com.zalrorix.ptransport.ui;

public interface StartCommsListener {
    void onCommsStartSuccess();
    void onCommsStartFailure();
}
