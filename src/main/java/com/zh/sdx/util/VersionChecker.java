/*
 * Runs off the main thread to fetch one page, with ten-second connect and read limits. It reads
 * the whole page into memory as UTF-8 and returns the first version number that follows a
 * softwareVersion marker.
 */
package com.zh.sdx.util;

import android.os.AsyncTask;

import com.zh.sdx.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the app store's page of this app for its newest version name; null when it cannot tell.
 */
public class VersionChecker extends AsyncTask<String, Void, String> {

    /** The store page; the system property "sdx.store.url" points it elsewhere. */
    public static final String STORE_URL = System.getProperty("sdx.store.url", "https://play.google.com/store/apps/details");

    /**
     * Captures dotted digits after the marker; for example, `itemprop="softwareVersion"> 2.3.1`
     * yields "2.3.1".
     */
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([0-9]+(\\.[0-9]+)*)");

    @Override
    protected String doInBackground(String... params) {
        try {
            // The app's own package id selects the page, and "hl=en" fixes the page language that
            // the pattern relies on.
            HttpURLConnection connection = (HttpURLConnection) new URL(STORE_URL + "?id=" + BuildConfig.APPLICATION_ID + "&hl=en").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    page.write(buffer, 0, n);
                }
                Matcher m = VERSION.matcher(page.toString("UTF-8"));
                // Only the first match counts; a page without the marker gives null.
                return m.find() ? m.group(1) : null;
            }
        } catch (Exception e) {
            // Timeouts, network failures and bad URLs all end here as null.
            return null;
        }
    }
}
