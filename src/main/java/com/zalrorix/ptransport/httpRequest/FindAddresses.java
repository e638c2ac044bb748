/*
 * Looks up the addresses for a postcode over HTTP without blocking the caller.
 * findAddressesByPostcode starts a background task, whose doInBackground calls
 * findPostcodeAddresses to fetch and parse the JSON reply, and whose onPostExecute passes the
 * result to the listener. The outer object is shared through getInstance, but each lookup gets its
 * own task object, so the postcode, listener and result list belong to one request. Any failure
 * ends as an empty list, which the listener receives as onSearchFailure with a fixed message
 * string.
 */
package com.zalrorix.ptransport.httpRequest;

import android.os.AsyncTask;
import android.util.Log;

import com.zalrorix.ptransport.PdaApp;
import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.listener.FindAddressesListener;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindAddresses {
    /**
     * Created lazily on the first getInstance call; the synchronized getInstance stops two threads
     * from both seeing null and each building an instance.
     */
    private static FindAddresses instance = null;
    private final String GET_ADDRESS_IO_API_KEY = "YOUR_GETADDRESS_IO_API_KEY";
    private final String GET_ADDRESS_IO_URL = "https://api.getAddress.io/find/";
    /**
     * Milliseconds, used for both the connect and the read timeout, so each phase waits about 5
     * seconds at most.
     */
    private final int GET_ADDRESS_IO_TIMEOUT = 5000;

    public FindAddresses() {

    }
    public static synchronized FindAddresses getInstance(){
        if(instance == null){
            instance = new FindAddresses();
        }

        return instance;
    }

    /**
     * Returns at once; the result arrives later through the listener. As an AsyncTask, the task
     * must be executed from the main thread.
     */
    public void findAddressesByPostcode(String postcode, FindAddressesListener listener) {
        new FindPostCodeAddressesTask(postcode, listener).execute();
    }


    /**
     * addressList is written in doInBackground and read in onPostExecute, which AsyncTask runs
     * only after doInBackground has returned.
     */
    private class FindPostCodeAddressesTask extends AsyncTask<Void, Void, Boolean> {
        private String postcode;
        private List<String> addressList;
        private FindAddressesListener listener;

        private FindPostCodeAddressesTask(String searchText, FindAddressesListener listener) {
            this.postcode = searchText;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            addressList = findPostcodeAddresses(postcode);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(listener != null) {
                // findPostcodeAddresses returns an empty list on a timeout, a non-200 reply or a
                // parse error, so the empty check covers those failures as well as a postcode that
                // has no addresses.
                if (addressList != null && addressList.size() > 0) {
                    listener.onSearchSuccess(addressList);
                } else {
                    listener.onSearchFailure(PdaApp.context.getString(R.string.fa_error_msg));
                }
            }
        }
    }

    /**
     * Finds the addresses based on postcode
     */
    private List<String> findPostcodeAddresses(String postcode) {
        List<String> addresses = new ArrayList<>();
        try {
            // The postcode becomes the last path segment, and the key is sent as the api-key query
            // parameter.
            URL url =  new URL(GET_ADDRESS_IO_URL + postcode + "?api-key=" + GET_ADDRESS_IO_API_KEY);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(GET_ADDRESS_IO_TIMEOUT);
            conn.setReadTimeout(GET_ADDRESS_IO_TIMEOUT);

            conn.connect();
            int responsecode = conn.getResponseCode();
            // A non-200 code is thrown here only to reach the generic catch below, which logs it
            // and lets the method return an empty list.
            if(responsecode != 200) {
                throw new RuntimeException("HttpResponseCode: " +responsecode);
            } else {
                String inline = "";
                Scanner scanner = new Scanner(conn.getInputStream());
                // Lines are joined without separators; JSON strings cannot hold raw newlines, so
                // dropping line breaks leaves the document parseable.
                while(scanner.hasNext()) {
                    inline += scanner.nextLine();
                }
                scanner.close();
                // Parse JSON
                JSONObject jsonobj = new JSONObject(inline);
                // Expects a top-level "addresses" array; if the key is missing or is not an array,
                // the resulting exception is caught and logged.
                JSONArray arr = (JSONArray)jsonobj.get("addresses");
                for(int i = 0; i < arr.length(); i++) {
                    // Each element's toString gives the plain text for a string element and JSON
                    // text for an object. If parsing fails partway, the entries added so far are
                    // still returned.
                    addresses.add(arr.get(i).toString());
                }
            }
        } catch (SocketTimeoutException e) {
            // A timeout is caught on its own but handled the same way as any other exception: its
            // stack trace goes to the log file.
            PdaApp.logToLogFile("findPostcodeAddresses(): " + Log.getStackTraceString(e));
        } catch (Exception e) {
            PdaApp.logToLogFile("findPostcodeAddresses(): " + Log.getStackTraceString(e));
        }
        // Never null; the list is empty whenever nothing was parsed.
        return addresses;
    }
}
