// Own small replacement of the ksoap2-android classes the app calls (no registry serves ksoap2 here).
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
