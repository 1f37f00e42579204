/*
 * Stand-in for the netsecurity library's CompositeTrustManager, which no reachable registry
 * serves. Written for this project from its callers: it holds the trust managers of a config's
 * base and of each domain, and once a host is set it trusts a chain that any manager for that host
 * (the base's, and the domain's that the host falls under) accepts.
 */
package com.commonsware.cwac.netsecurity;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.X509TrustManager;

public class CompositeTrustManager implements X509TrustManager {
    private final List<X509TrustManager> baseManagers;
    private final Map<String, List<X509TrustManager>> domainManagers;
    private List<X509TrustManager> managers;

    CompositeTrustManager(List<X509TrustManager> baseManagers, Map<String, List<X509TrustManager>> domainManagers) {
        this.baseManagers = baseManagers;
        this.domainManagers = domainManagers;
        this.managers = baseManagers;
    }

    public void setHost(String host) {
        managers = new ArrayList<>(baseManagers);
        String name = host.toLowerCase();
        for (Map.Entry<String, List<X509TrustManager>> entry : domainManagers.entrySet()) {
            if (name.equals(entry.getKey()) || name.endsWith("." + entry.getKey())) {
                managers.addAll(entry.getValue());
            }
        }
    }

    public int size() {
        return managers.size();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain, authType, false);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        check(chain, authType, true);
    }

    private void check(X509Certificate[] chain, String authType, boolean server) throws CertificateException {
        CertificateException last = new CertificateException("no trust manager for this host");
        for (X509TrustManager manager : managers) {
            try {
                if (server) {
                    manager.checkServerTrusted(chain, authType);
                } else {
                    manager.checkClientTrusted(chain, authType);
                }
                return;
            } catch (CertificateException e) {
                last = e;
            }
        }
        throw last;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> issuers = new ArrayList<>();
        for (X509TrustManager manager : managers) {
            for (X509Certificate issuer : manager.getAcceptedIssuers()) {
                issuers.add(issuer);
            }
        }
        return issuers.toArray(new X509Certificate[0]);
    }
}
