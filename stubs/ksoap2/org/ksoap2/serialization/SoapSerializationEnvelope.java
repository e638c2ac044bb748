// Own small replacement of the ksoap2-android classes the app calls: writes the SOAP 1.1 request and
// parses the answer; getResponse() is the first child of the ...Response element, or null if it has none.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Serialises bodyOut into one SOAP request and, in parse, rebuilds the reply body as nested
 * SoapObjects named after their elements.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private SoapObject bodyOut;
    private Object response;

    /**
     * The version argument is ignored, so ENV is used whatever is passed, unlike ksoap2, which
     * picks the envelope namespaces from the version.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return response;
    }

    public String write() {
        String prefix = dotNet ? "n0:" : "";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
        xml.append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (Map.Entry<String, Object> property : bodyOut.properties.entrySet())
            xml.append('<').append(prefix).append(property.getKey()).append('>').append(escape(String.valueOf(property.getValue())))
                    .append("</").append(prefix).append(property.getKey()).append('>');
        return xml.append("</n0:").append(bodyOut.name).append("></soap:Body></soap:Envelope>").toString();
    }

    public void parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.END_DOCUMENT && !(type == XmlPullParser.START_TAG && "Body".equals(parser.getName()) && ENV.equals(parser.getNamespace())));
        parser.nextTag();
        if ("Fault".equals(parser.getName()))
            throw new IOException("SOAP fault");
        Object body = read(parser);
        response = body instanceof SoapObject ? ((SoapObject) body).properties.values().iterator().next() : null;
    }

    private Object read(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        String namespace = parser.getNamespace(), name = parser.getName();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (object == null)
                    object = new SoapObject(namespace, name);
                object.addProperty(parser.getName(), read(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT)
                text.append(parser.getText());
        }
        // Leaf elements come back as plain Strings, unlike ksoap2, which gives SoapPrimitive
        // values.
        return object != null ? object : text.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
