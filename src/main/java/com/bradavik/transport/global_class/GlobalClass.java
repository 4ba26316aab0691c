/*
 * Gathers the helpers the screens share, built around one Context. The constructor derives two
 * server page URLs from the base URL resource. Other helpers build ad requests, work out a share
 * of the screen width, give today's date, and ask Internet whether a connection is up.
 * postPhpResult writes each key and value pair as one multipart part, streaming a file's bytes
 * when the value is an existing file's path. It then reads the whole reply as UTF-8 text.
 */
package com.bradavik.transport.global_class;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.bradavik.transport.R;
import com.bradavik.transport.getset_package.PostDataGetSet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * What the screens share: the server pages, ads, sizes, today's date and the form post.
 */
public class GlobalClass {

    /**
     * Both page URLs are fixed in the constructor and never change afterwards.
     */
    public final String userPagePHP;
    public final String vehiclePagePHP;

    private Context context;

    public GlobalClass(Context context) {
        this.context = context;
        // The base URL setting, one string resource ending with "/"
        String serverUrl = context.getString(R.string.server_url);
        userPagePHP = serverUrl + "user.php";
        vehiclePagePHP = serverUrl + "vehicle.php";
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public InterstitialAd getInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        // The ad starts loading as soon as it is made, so callers get an ad that may already be
        // ready to show.
        interstitialAd.loadAd(getAdRequest());
        return interstitialAd;
    }

    /**
     * Width in pixels of the given percent of the activity's screen width.
     */
    public int getDisplayWidth(Activity activity, int percent) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Multiplying before dividing keeps precision. 30 percent of 1080 is 32400 / 100 = 324,
        // while dividing first would give 1080 / 100 * 30 = 300.
        return percent * displayMetrics.widthPixels / 100;
    }

    public String getTodayDate() {
        // Uses the same yyyy-MM-dd pattern as the stored vehicle dates.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    public boolean isNetworkConnection() {
        return Internet.isConnection(context);
    }

    /**
     * Posts the pairs to the page as a multipart form and returns the reply's text. A value that
     * names an existing file is sent as that file's upload. Returns null when the request fails.
     */
    public String postPhpResult(String page, ArrayList<PostDataGetSet> postDataGetSets) {
        // The same boundary string must appear in the Content-Type header and in every delimiter
        // written below.
        String boundary = "----TransportForm" + System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream()) {
                for (PostDataGetSet postDataGetSet : postDataGetSets) {
                    // A null value is sent as an empty field, because new File(null) would throw.
                    String value = postDataGetSet.getValue() == null ? "" : postDataGetSet.getValue();
                    File file = new File(value);
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + postDataGetSet.getKey() + "\"").getBytes("UTF-8"));
                    // isFile decides per value whether to upload or send text. An existing
                    // "/x/a.jpg" goes up as filename "a.jpg" with its bytes, while "KA05MN4321"
                    // goes as plain text.
                    if (file.isFile()) {
                        out.write(("; filename=\"" + file.getName()
                                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        try (InputStream in = new FileInputStream(file)) {
                            copy(in, out);
                        }
                    } else {
                        out.write(("\r\n\r\n" + value).getBytes("UTF-8"));
                    }
                    // Every part's body ends with CRLF before the next delimiter or the closing
                    // one.
                    out.write("\r\n".getBytes("UTF-8"));
                }
                // The closing delimiter ends the form. The try block closes the stream before the
                // response code is asked for.
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            // Any status other than 200, including other 2xx codes, gives null, just like an I/O
            // failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                copy(in, reply);
            }
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return reply.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. It closes neither stream; the callers' try
     * blocks do that.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
