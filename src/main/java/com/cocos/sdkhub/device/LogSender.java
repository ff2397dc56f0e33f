/*
 * Posts one log payload over HTTPS and turns a 200 response body into an SdkState. send builds its
 * own TLS context around the shared trustManager and routes hostname checks through verifyHost.
 * The payload is encrypted, URL-encoded and written as the request body, and any failure,
 * including a non-200 status, ends in a null return.
 */
package com.cocos.sdkhub.device;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.cocos.sdkhub.state.SdkState;

public class LogSender {
    static TrustManager trustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {

            try {
                // Checks the validity period of chain[0], the server's own certificate, first; an
                // empty chain throws an index exception here, which the catch also turns into a
                // CertificateException.
                chain[0].checkValidity();
                // also verify the chain against the system trust store
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store; its
                // first trust manager is cast to X509TrustManager and must accept the whole chain.
                factory.init((KeyStore) null);
                ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
            } catch (Exception e) {
                // Expiry, an untrusted chain and factory errors all become one
                // CertificateException with the same message, so the original cause is not kept.
                throw new CertificateException(
                        "Certificate not valid or trusted.");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };


    /**
     * Delegates to the platform default verifier, so the host in the URL must match the
     * certificate presented in the session.
     */
    private static boolean verifyHost(String host, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }

    /**
     * Returns an SdkState only for status 200; any other status, or any exception (discarded by
     * the empty catch), gives null, so callers must handle null.
     */
    public static SdkState send(final String content) {
        Logger.logInfo("post log: " + content);

        try {
            URL targetURL = new URL("https://logstorage.northwind.example/log/v2");
            HttpsURLConnection connection = (HttpsURLConnection) targetURL.openConnection();
            // Asks for the "AndroidOpenSSL" provider by name. If it is absent, getInstance throws
            // and send returns null.
            SSLContext sslcontext = SSLContext.getInstance("TLS", "AndroidOpenSSL");
            sslcontext.init(null, new TrustManager[]{trustManager}, null);

            connection.setSSLSocketFactory(sslcontext.getSocketFactory());

            connection.setHostnameVerifier((host, session) -> verifyHost(host, session));

            // The request method, headers and setDoOutput must be set before connect(), because
            // URLConnection rejects these changes once connected.
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(10000);
            connection.setDoOutput(true);
            connection.connect();
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

            String contentString = RsaEncryptor.encryptWithDefaultKey(content);
            // URL-encoding leaves only ASCII characters, so writeBytes, which keeps just the low
            // byte of each char, writes the text without loss.
            String s = URLEncoder.encode(contentString, "utf-8");
            wr.writeBytes(s);
            wr.flush();
            wr.close();
            // Called after the output stream is closed, so the whole body has been sent before the
            // status is read.
            int code = connection.getResponseCode();

            if (200 == code) {
                InputStreamReader isr = new InputStreamReader(connection.getInputStream(), "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder buffer = new StringBuilder();
                String line = null;
                // readLine drops line terminators, so a body with lines a and b is returned as ab.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                Logger.logInfo("Response: " + buffer.toString());
                return new SdkState(buffer.toString());
            } else {
                // wrong code
                Logger.logError("response code = " + code);
            }
        } catch (Exception e) {
            // error
        }

        return null;
    }


}
