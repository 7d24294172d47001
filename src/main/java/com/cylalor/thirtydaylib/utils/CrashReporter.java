/*
 * Records errors to a local log file and sends encrypted crash reports over HTTP. appendLog
 * timestamps each message and appends it to crash.log in the app storage directory, with
 * getLogFile and ensureLogFile creating that file and starting it over once it grows past roughly
 * a megabyte. reportError and reportErrorWithNote call buildReport, which gathers the stack trace
 * with app, device, locale, time zone and speech engine details, encrypts it with a key taken from
 * an MD5 digest and hex-encodes it into a form body. sendReport then posts that body on a new
 * background thread.
 */
package com.cylalor.thirtydaylib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.format.Time;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.SharedDataHolder;

public class CrashReporter {
    private static CrashReporter instance = null;

    private CrashReporter() {
    }

    /**
     * Lazily creates the single shared instance; all the work is done by static methods, so the
     * instance holds no state.
     */
    public synchronized static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }

        return instance;
    }

    /**
     * Static and synchronized, so concurrent callers append whole entries one after another; any
     * failure is printed and that message is dropped.
     */
    public synchronized static void appendLog(Context ctx, String str) {
        if (!isLoggingEnabled(ctx)) {
            return;
        }

        try {
            File e = getLogFile(ctx);

            // Each entry starts on a new CRLF line with the timestamp and an arrow, followed by
            // the raw message in the platform default charset.
            String dateTime = "\r\n" + getTimestamp() + "-->";
            // The true flag opens the file in append mode, so earlier entries are kept.
            FileOutputStream trace = new FileOutputStream(e, true);
            try {
                trace.write(dateTime.getBytes());
                trace.write(str.getBytes());
                trace.flush();
            } finally {
                trace.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Time.month counts from 0, hence the +1; fields are not zero-padded, so 9:05:07 prints as
     * 9:5:7 and March prints as 3.
     */
    public static String getTimestamp() {
        Time now = new Time();
        now.setToNow();
        return now.year + "-" + (now.month + 1) + "-" + now.monthDay + " " + now.hour + ":" + now.minute + ":"
                + now.second;
    }

    public static void ensureLogFile(Context ctx) throws IOException {
        if (!isLoggingEnabled(ctx)) {
            return;
        }

        File log = new File(StorageUtils.getStorageDir(ctx) + "/crash.log");
        double max = 1000.0D;
        if (log.exists()) {
            FileInputStream fl = new FileInputStream(log);
            // For a freshly opened file stream, available reports the bytes left to read, which
            // here equals the file size.
            int length = fl.available();
            fl.close();
            // Start a fresh log once the file grows beyond about 1000 KB
            if ((double) length / 1024.0D > max) {
                // For example, 1,100,000 bytes is about 1074 KB, which is above 1000, so the file
                // is deleted and recreated empty; 1,024,000 bytes is exactly 1000 KB and is kept.
                log.delete();
                log.createNewFile();
            }
        } else {
            log.createNewFile();
        }

    }

    /**
     * Returns true in every case, so the checks in appendLog and ensureLogFile always let logging
     * go ahead.
     */
    public static boolean isLoggingEnabled(Context ctx) {
        return true;
    }

    /**
     * Runs the existence and size check first, so the returned file exists and has been started
     * over if it was too large; an IOException there is only printed, and the path is still
     * returned.
     */
    public static File getLogFile(Context ctx) {
        try {
            ensureLogFile(ctx);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return new File(StorageUtils.getStorageDir(ctx) + "/crash.log");
    }

    /**
     * Posts on a new thread so the caller never waits on the network; every Exception and Error is
     * caught and printed, so a failed upload leaves nothing but stack output.
     */
    private static void sendReport(Context ctx, String data) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                String url = "https://crash-reports.example/errorreport.php";
                HttpURLConnection httpurlconnection = null;

                InputStreamReader in = null;
                OutputStream out = null;
                try {
                    URL objUrl = new URL(url);
                    httpurlconnection = (HttpURLConnection) objUrl.openConnection();
                    httpurlconnection.setDoOutput(true);
                    httpurlconnection.setDoInput(true);
                    // Connecting and reading each give up after 10 seconds.
                    httpurlconnection.setConnectTimeout(10000);
                    httpurlconnection.setReadTimeout(10000);
                    httpurlconnection.setRequestMethod("POST");
                    httpurlconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpurlconnection.setRequestProperty("Charset", "utf-8");

                    out = httpurlconnection.getOutputStream();

                    // A null body means buildReport produced nothing; the connection is then
                    // opened but no data is written and no response is requested.
                    if (data == null) {
                        // nothing to send
                    } else {
                        out.write(data.getBytes());

                        // Asking for the response code sends the request and waits for the
                        // server's reply.
                        int code = httpurlconnection.getResponseCode();
                        if (HttpURLConnection.HTTP_OK == code) {
                            // read and discard the server response
                            in = new InputStreamReader(httpurlconnection
                                    .getInputStream());
                            char[] tmp = new char[1024];
                            final StringBuffer sb = new StringBuffer();
                            int len = 0;
                            while ((len = in.read(tmp)) != -1) {
                                sb.append(tmp, 0, len);
                            }
                        }
                        httpurlconnection.disconnect();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                } finally {
                    // Streams are closed and the connection dropped on every path, including after
                    // errors.
                    try {
                        if (out != null) {
                            out.flush();
                            out.close();
                        }


                        if (in != null) in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (httpurlconnection != null) httpurlconnection.disconnect();

                }
            }
        }).start();
    }

    /**
     * Builds the report without a note; unCaught only chooses the exception label written into the
     * report text.
     */
    public static void reportError(Context ctx, Throwable t, boolean unCaught) {
        String data = buildReport(ctx, t, unCaught, null);
        sendReport(ctx, data);
    }

    /**
     * Works like reportError, with the note appended after the stack trace.
     */
    public static void reportErrorWithNote(Context ctx, Throwable t, boolean unCaught, String note) {
        String data = buildReport(ctx, t, unCaught, note);
        sendReport(ctx, data);
    }

    @SuppressLint("NewApi")
    private static String buildReport(Context ctx, Throwable t, boolean unCaught, String note) {
        String version = "unknown";
        // The version stays "unknown" and the code stays 2 when the package lookup throws.
        int verCode = 2;
        try {
            version = "v" + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            verCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StringBuffer result = new StringBuffer();

        String reportEmail = "bugreport@mail.example";
        String data = "email=" + reportEmail;
        // The form body starts with the encoded recipient and the version code, and the hex cipher
        // text is appended after data=.
        result.append("to=" + URLEncoder.encode(reportEmail));
        result.append("&version=" + verCode);
        result.append("&data=");

        byte[] encrytedData = null;
        Md5Hasher md5Hasher = new Md5Hasher();
        // data now holds the 32-character hex MD5 of the email string, or an empty string if MD5
        // is unavailable, which fails the length check and makes the report null.
        data = md5Hasher.md5Hex(data);

        String md5 = null;
        if (data != null && !data.equals("") && data.length() >= 16) {
            // the first 16 hex chars of the digest serve as the encryption key
            md5 = data.substring(0, 16);

            StringWriter error = new StringWriter();
            PrintWriter sw = new PrintWriter(error);
            // With a null throwable the trace section is left empty.
            if (t != null)
                t.printStackTrace(sw);
            StringBuffer buf = new StringBuffer();
            if (unCaught)
                buf.append("Exception:uncatched\n");
            else
                buf.append("Exception:catched\n");

            // The From line joins the two holder values with an underscore.
            buf.append("From:" + SharedDataHolder.getInstance().firstValue + "_" + SharedDataHolder.getInstance().secondValue);
            buf.append("\n");

            buf.append("App ");
            buf.append(version + "-" + verCode);
            buf.append(",Model ");
            buf.append(Build.MODEL);
            buf.append(",OS v");
            buf.append(Build.VERSION.RELEASE);
            buf.append(",Screen ");
            buf.append(ctx.getResources().getDisplayMetrics().widthPixels);
            buf.append("x");
            buf.append(ctx.getResources().getDisplayMetrics().heightPixels);
            final Locale locale = ctx.getResources().getConfiguration().locale;
            buf.append(", ");
            buf.append("" + locale.getLanguage()); // example: en
            buf.append("_");
            buf.append(locale.getCountry() + ", ");// example: US
            buf.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
            buf.append(", ");

            // A TextToSpeech is created only to read the default engine and language and is shut
            // down right away; if either lookup throws, the single-space placeholders remain.
            TextToSpeech tts = null;
            String str2 = " ";
            String str3 = " ";
            tts = new TextToSpeech(ctx, null);
            if (tts != null) {
                try {
                    str2 = tts.getDefaultEngine();
                    str3 = tts.getDefaultLanguage().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
                tts.shutdown();
            }
            buf.append("engine " + str2 + " / " + str3);

            buf.append(", ");
            buf.append("\n");
            buf.append("\n");
            // The full stack trace follows a blank line, and the optional note follows another.
            buf.append(error.getBuffer());
            if (note != null) {
                buf.append("\n");
                buf.append("\n");
                buf.append(note);
            }
            data = buf.toString();

            // The assembled text is passed with the 16-character key to CryptoUtils.encryptAes; a
            // null result makes the whole report null.
            encrytedData = CryptoUtils.encryptAes(md5, data);
        }
        if (encrytedData == null) {
            result = null;
        } else {
            // The cipher bytes are appended as hex, so the body reads to=<encoded
            // address>&version=<code>&data=<hex>.
            result.append(CryptoUtils.toHex(encrytedData));
        }

        return result == null ? null : result.toString();
    }
}
