/*
 * Stand-in for the netsecurity library's TrustManagerBuilder, which no reachable registry serves.
 * Written for this project from its callers: it reads a network-security-config XML resource and
 * builds a CompositeTrustManager from the trust anchors that the config names. Certificates
 * sources: "system" and "user" are the platform's default trust store, "@raw/name" a certificate
 * file among the app's raw resources.
 */
package com.commonsware.cwac.netsecurity;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustManagerBuilder {
    private final List<X509TrustManager> baseManagers = new ArrayList<>();
    private final Map<String, List<X509TrustManager>> domainManagers = new LinkedHashMap<>();

    public TrustManagerBuilder withConfig(Context context, int configResId) throws Exception {
        XmlResourceParser parser = context.getResources().getXml(configResId);
        List<X509TrustManager> current = null;
        List<String> domains = new ArrayList<>();
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("base-config".equals(name)) {
                        current = baseManagers;
                    } else if ("domain-config".equals(name)) {
                        current = new ArrayList<>();
                        domains.clear();
                    } else if ("domain".equals(name)) {
                        domains.add(parser.nextText().trim().toLowerCase());
                    } else if ("certificates".equals(name) && current != null) {
                        current.add(trustManagerFor(context, parser.getAttributeValue(null, "src")));
                    }
                } else if (event == XmlPullParser.END_TAG && "domain-config".equals(parser.getName())) {
                    for (String domain : domains) {
                        domainManagers.put(domain, current);
                    }
                    current = null;
                }
            }
        } finally {
            parser.close();
        }
        return this;
    }

    public CompositeTrustManager build() {
        return new CompositeTrustManager(baseManagers, domainManagers);
    }

    private static X509TrustManager trustManagerFor(Context context, String src) throws Exception {
        KeyStore keyStore = null;
        if (src != null && src.startsWith("@raw/")) {
            int resId = context.getResources().getIdentifier(src.substring(5), "raw", context.getPackageName());
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            try (InputStream in = context.getResources().openRawResource(resId)) {
                int i = 0;
                for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                    keyStore.setCertificateEntry(src + i++, certificate);
                }
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("no X509TrustManager for " + src);
    }
}
