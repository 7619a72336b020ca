/*
 * Runs one blocking HTTP GET in doInBackground, reads the whole response into memory and parses it
 * as a single JSON object. onPostExecute then passes that result, together with the taskId given
 * to the constructor, to the listener.
 */
package kr.co.alsadex.transitguidekorea.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL off the main thread and hands the body, parsed as a JSONObject, to the listener on
 * the main thread together with the task id. A failed request or parse hands on null.
 */
public class JsonRequestTask extends AsyncTask<Void, Void, JSONObject> {

    public interface ResponseListener {
        void onResult(JSONObject json, int taskId);
    }

    private final Context context;
    private final URL url;
    private final String label;
    private final ResponseListener listener;
    private final int taskId;

    public JsonRequestTask(Context context, URL url, String label, ResponseListener listener, int taskId) {
        this.context = context;
        this.url = url;
        this.label = label;
        this.listener = listener;
        this.taskId = taskId;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Connecting and each read give up after 10000 ms (10 s); a timeout ends in the catch
            // block, which returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream; each pass writes only the bytes just read, so a
            // final chunk of 300 bytes adds 300 bytes, not 8192.
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            // Any failure is logged with the label and URL and then becomes null, including a body
            // that JSONObject rejects.
            Log.e("JsonRequestTask", label + ": " + url, e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        listener.onResult(json, taskId);
    }
}
