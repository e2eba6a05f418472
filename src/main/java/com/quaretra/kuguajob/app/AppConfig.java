package com.quaretra.kuguajob.app;

/**
 * Where the app's server is. ipAddress is the base of every script; by default it is the stub
 * server of stubs/server on this machine. Start the JVM with -Dkugua.server=http://host:port/
 * (or change the default here) to point the app elsewhere.
 */
public class AppConfig {
    // Server base URL, ends with "/"
    public static final String ipAddress = System.getProperty("kugua.server", "http://127.0.0.1:8686/");

    // Image base URL, ends with "/"
    public static final String ServerImagePath = ipAddress + "images/";

    // Job-seeker register and login, selected by the "tag" param
    public static final String URL_REGISTER = ipAddress + "register.php";
}
