/*
 * Sends HTTP GET and POST requests and reports each result to a ResponseListener as a string. Any
 * result that begins with "error" goes to onError and everything else goes to onSuccess. Since
 * useVolley is fixed at true, get and post both build a Volley StringRequest and add it to the
 * shared static requestQueue, which must be assigned before the first call. The other path runs
 * GetTask or PostTask, AsyncTasks that make a blocking HttpURLConnection call in doInBackground
 * and deliver the string in onPostExecute. They encode failures as "error : ..." text rather than
 * throwing.
 */
package app.calverel;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.log.AppLogger;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequester {
    private final static String TAG = HttpRequester.class.getSimpleName();

    /**
     * Timeouts in milliseconds: postConnectTimeout and readTimeout apply to PostTask,
     * getConnectTimeout to GetTask, and volleyTimeout to each Volley request.
     */
    private static final Integer postConnectTimeout = 1000;
    private static final Integer volleyTimeout = 5000;
    private static final Integer getConnectTimeout = 3000;
    private static final Integer readTimeout = 20000;
    /**
     * Shared by every instance. sendVolleyRequest adds to it without a null check, so it must be
     * set before any request.
     */
    public static RequestQueue requestQueue;
    private static long lastPostTime = 0;
    public interface ResponseListener {
        void onSuccess(String response);
        void onError(String error);
    }

    public HttpRequester() {
    }

    /**
     * Static and never changed here, so every get and post takes the Volley path.
     */
    private static boolean useVolley = true;

    public void get(String url, ResponseListener listener) {
        Log.d(TAG, "request get url : " + url);

        if (useVolley) {
            // 0 is Volley's Request.Method.GET. params is null here, so getParams yields an empty
            // map.
            sendVolleyRequest(0, url, null, listener);   // GET
        } else {
            new GetTask(listener).execute(url);
        }
    }

    public void post(String url, String params, ResponseListener listener) {
        Log.d(TAG, "request post url : " + url);
        Log.d(TAG, "request post params : " + params);

        if (useVolley) {
            // 1 is Volley's Request.Method.POST, so getParams sends params as a form field.
            sendVolleyRequest(1, url, params, listener);   // POST
        } else {
            lastPostTime = System.currentTimeMillis();
            new PostTask(listener).execute(url, params);
        }
    }

    /**
     * The success callback applies the same "error" prefix rule as the task classes, and the
     * failure callback forwards the VolleyError message to onError. Volley delivers both callbacks
     * on the main thread. With a null listener, results are only logged.
     */
    public void sendVolleyRequest(int request_method, String url, String params, ResponseListener listener) {
        Request request = new StringRequest(request_method, url
            , new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    deliverResult((String) response);
                }

                public void deliverResult(String result) {
                    if (listener != null) {
                        // A reply body that itself begins with "error" counts as a failure, so
                        // "error: busy" reaches onError even on HTTP 200.
                        if (result.startsWith("error"))
                            listener.onError(result);
                        else
                            listener.onSuccess(result);
                    }

                    AppLogger.debug(result);
                }
            }
        , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                if (listener != null)
                    listener.onError(error.getMessage());

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley reads this map only to build the body of POST-like requests. The whole
                // params string goes under the single key "Params", and an empty or null string
                // sends no field.
                Map<String, String> params2 = new HashMap<String, String>();
                if (!TextUtils.isEmpty(params))
                    params2.put("Params", params);

                return params2;
            }

        };
        // With caching off and a policy of zero retries, there is one attempt with a 5000 ms
        // timeout, so a slow or lost reply goes straight to onErrorResponse.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout,
                0, // no retries
                1.0F)); // no backoff multiplier

        requestQueue.add(request);
    }

    /**
     * Runs fetchUrl on a background thread and hands its string to deliverResult on the UI thread.
     * execute must be given the URL as its first argument.
     */
    private class GetTask extends AsyncTask {
        ResponseListener listener;

        private GetTask(ResponseListener listener) {
            this.listener = listener;
        }
        protected void deliverResult(String result) {
            AppLogger.debugWithTagIf(TAG, "get response : " + result, true);

            if (listener != null) {
                if (result.startsWith("error"))
                    listener.onError(result);
                else
                    listener.onSuccess(result);
            }

            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] urls) {
            return fetchUrl((String[]) urls);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((String) result);
        }

        /**
         * On HTTP 200 it returns the body with each line followed by "\n", so lines "a" and "b"
         * give "a\nb\n". Other statuses give "error : responseCode N". Any exception gives "error
         * : " plus its message, after a 500 ms pause on the worker thread.
         */
        protected String fetchUrl(String... arg0) {
            String ret = "";

            StringBuilder builder = new StringBuilder();
            try {
                URL url = new URL(arg0[0]);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection != null) {
                    connection.setConnectTimeout(getConnectTimeout);
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);

                    int statusCode = connection.getResponseCode();
                    AppLogger.debugWithTagIf(TAG, "network response code : " + statusCode, true);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line = "";
                        while ((line = bufferedReader.readLine()) != null) {
                            builder.append(line);
                            builder.append("\n");
                        }

                        bufferedReader.close();

                        ret = builder.toString();

                        connection.disconnect();

                        return ret;
                    } else {
                        return "error : responseCode " + statusCode;
                    }

                }

            } catch (Exception e) {
                AppLogger.debugWithTagIf(TAG, "Exception in processing response.", true);
                e.printStackTrace();

                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                return "error : " + e.getMessage();
            }

            return ret;
        }
    }

    /**
     * Runs postRequest off the UI thread and passes the result through the "error" prefix rule in
     * onPostExecute. execute takes the URL first, then the params string.
     */
    private class PostTask extends AsyncTask {
        ResponseListener listener;

        PostTask(ResponseListener listener) {
            this.listener = listener;
        }
        protected void deliverResult(String result) {
            if (listener != null) {
                if (result.startsWith("error"))
                    listener.onError(result);
                else
                    listener.onSuccess(result);
            }

            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] urls) {
            return postRequest((String[]) urls);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((String) result);
        }

        /**
         * Sends params in a request header named "Params" rather than in a body, with a 1000 ms
         * connect timeout and a 20000 ms read timeout. On HTTP 200 it joins body lines with
         * carriage returns. The finally block disconnects on every path, including the early
         * returns.
         */
        protected String postRequest(String... arg0) {
            HttpURLConnection connection = null;
            String ret = "";

            try {
                URL url = new URL(arg0[0]);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(postConnectTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setDoInput(true);
                connection.setRequestProperty("Params", arg0[1]);

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream response = connection.getInputStream();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response));

                    StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    while((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append((char) 13);
                    }
                    bufferedReader.close();

                    AppLogger.debugWithTagIf(TAG, "response : " + url + " -> "+ stringBuilder.toString(), true);

                    // A 200 reply can still fail. An empty body becomes "error : response empty",
                    // and a body starting with "Failed" becomes "error : response failed", so a
                    // body of "Failed login" reaches onError.
                    if (TextUtils.isEmpty(stringBuilder.toString()))
                        ret = "error : response empty";
                    else if (stringBuilder.toString().startsWith("Failed"))
                        ret = "error : response failed";
                    else
                        ret = stringBuilder.toString();
                } else {
                    // The status is read again only to put it in the message, e.g. "error :
                    // network response : 404".
                    return "error : network response : " + connection.getResponseCode();
                }
            } catch (Exception e) {
                // Any exception, such as a malformed URL or a timeout, becomes an "error : ..."
                // string, so onPostExecute still runs and the listener is always answered.
                return "error : "+e.getMessage();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            return ret;
        }
    }

}
