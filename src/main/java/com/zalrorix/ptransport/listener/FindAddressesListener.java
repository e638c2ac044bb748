package com.zalrorix.ptransport.listener;

import java.util.List;

/**
 * Interface definition for a callback to be invoked when the FindAddresses are searched.
 */
public interface FindAddressesListener {

    /**
     * Interface to be implemented to execute any required code when the FindAddresses search is successfully completed.
     */
    void onSearchSuccess(List<String> addresses);

    /**
     * Interface to be implemented to execute any required code when the FindAddresses search is unsuccessfully completed.
     */
    void onSearchFailure(String errorMessage);

}
