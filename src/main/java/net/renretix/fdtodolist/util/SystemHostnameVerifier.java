package net.renretix.fdtodolist.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class SystemHostnameVerifier implements HostnameVerifier{

    // taken once, so that installing this verifier as the default does not make it ask itself
    private static final HostnameVerifier systemVerifier=HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Accepts exactly the hosts the captured platform verifier accepts.
        return systemVerifier.verify(hostname, session);
    }
}
