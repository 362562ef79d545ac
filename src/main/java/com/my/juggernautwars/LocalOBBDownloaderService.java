/*
 * Downloads a single expansion file over HTTP into the package's obb directory on external
 * storage. Progress goes to the ResultReceiver passed in the intent's "receiver" extra. The
 * sequence is DOWNLOADING_STARTED, an UPDATE after each chunk, then DOWNLOADING_COMPLETED or
 * DOWNLOADING_FAILED with a message.
 */
package com.my.juggernautwars;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @description This class represents an intent service that downloads obb to device directly from server
 */
public class LocalOBBDownloaderService extends IntentService
{
    /**
     * Result codes sent to the receiver. UPDATE carries "progress" and "total"; DOWNLOADING_FAILED
     * carries "message".
     */
    public static final int UPDATE = 0;
    public static final int DOWNLOADING_STARTED = 1;
    public static final int DOWNLOADING_COMPLETED = 2;
    public static final int DOWNLOADING_FAILED = 3;

    public LocalOBBDownloaderService()
    {
        super("LocalOBBDownloaderService");
    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        // When no URL can be built, the intent ends without sending anything to the receiver.
        URL url  = getURL();

        if (url == null) return;

        final ResultReceiver rec = intent.getParcelableExtra("receiver");
        HttpURLConnection conn = null;
        OutputStream out = null;

        try
        {
            rec.send(DOWNLOADING_STARTED, new Bundle());
            conn = (HttpURLConnection)url.openConnection();
            // HttpURLConnection returns -1 when the server sends no length, and that value is
            // passed on unchanged as "total".
            final int totalLength = conn.getContentLength();
            Log.v("[JuggernautWars]", "[LocalOBBDownloaderService] totalLength = " + Integer.toString(totalLength));
            InputStream in = new BufferedInputStream(conn.getInputStream());

            String fileDir = getOBBDir(getBaseContext());

            File file = new File(fileDir);
            // A directory that cannot be created surfaces as an IOException from FileOutputStream
            // below.
            if (!file.exists())
                file.mkdirs();

            Log.v("[JuggernautWars]", "[LocalOBBDownloaderService] fileDir = " + fileDir + getOBBName());

            out = new FileOutputStream(fileDir + getOBBName());
            byte data[] = new byte[1024];

            int count;
            int fileSize = 0;

            // Copies chunks of up to 1024 bytes, and progress is cumulative. For example, reads of
            // 1024, 1024 and 500 bytes send 1024, 2048 and 2548.
            while ((count = in.read(data)) != -1)
            {
                fileSize += count;
                Bundle bundle = new Bundle();
                bundle.putInt("progress", fileSize);
                bundle.putInt("total", totalLength);
                rec.send(UPDATE, bundle);
                out.write(data, 0, count);
            }
            Log.v("[JuggernautWars]", "[LocalOBBDownloaderService] totalLength2 = " + Integer.toString(fileSize));
            rec.send(DOWNLOADING_COMPLETED, new Bundle());
            conn.disconnect();
            out.flush();
            out.close();
            in.close();

        }
        catch (IOException e)
        {
            String errorText = "LocalOBBDownloaderService error, failed to load obb, exception " + e.getMessage();
            Bundle b = new Bundle();
            b.putString("message", errorText);
            rec.send(DOWNLOADING_FAILED, b);
            e.printStackTrace();
            if (conn != null) conn.disconnect();
            // A broken-off file is not the OBB: drop it, so the next start downloads it again.
            if (out != null)
            {
                try { out.close(); } catch (IOException ignored) { }
                new File(getOBBDir(getBaseContext()) + getOBBName()).delete();
            }

        }
    }

    private URL getURL()
    {

        URL url = null;
        try
        {
            // The file name is appended directly to the host, so a host set through the system
            // property needs a trailing slash.
            String mainHost = System.getProperty("juggernautwars.obb.host", "https://obb-host.example/shr/g/obb/");
            String fullUrl = mainHost + getOBBName();
            Log.v("[JuggernautWars]", "[LocalOBBDownloaderService]" + fullUrl);
            url = new URL(fullUrl);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }

        return url;
    }

    static String getOBBDir(Context context)
    {
        // Ends with a slash so callers can append getOBBName directly.
        return Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + context.getPackageName() + "/";
    }

    static String getOBBName()
    {
        // Produces main.<number>.<package>.obb. Integer.valueOf requires the string to stay a
        // decimal int.
        String fileVersion = "10002068";
        return String.format("main.%d.%s.obb", Integer.valueOf(fileVersion), "com.my.juggernautwars");
    }
}
