/*
 * Builds a RestClient for the given server URL, with no API key set yet.
 */
package com.applitools.eyes.android.common.network;

import java.net.URI;

public class ConnectionFactory {

    public static RestClient create(URI serverUrl) {
        return new RestClient(serverUrl);
    }
}
