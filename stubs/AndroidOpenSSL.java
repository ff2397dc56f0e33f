/*
 * Stand-in for Android's platform TLS provider "AndroidOpenSSL", which LogSender asks for by name:
 * Conscrypt, on the test class path through Robolectric, under that name. Android installs it
 * before any app runs; the tests and the example install it before anything is sent.
 */
package stubs;

import java.security.Security;

import org.conscrypt.Conscrypt;

public class AndroidOpenSSL {
    public static void install() {
        if (Security.getProvider("AndroidOpenSSL") == null) {
            Security.addProvider(Conscrypt.newProviderBuilder().setName("AndroidOpenSSL").build());
        }
    }
}
