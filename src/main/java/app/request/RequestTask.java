/*
 * Performs one HTTP call on an AsyncTask background thread and returns an HttpResult.
 * doInBackground builds the URL, sends the body as JSON with APIKEY and Authorization headers,
 * reads the status, message and body, and parses the body with Gson. I/O failures are printed
 * rather than thrown, so a result comes back with whatever was gathered.
 */
package app.request;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import lombok.SneakyThrows;

public class RequestTask extends AsyncTask<Request, Void, HttpResult> {

    public String baseUrl;
    public String apiKey;
    public String authorization;

    public RequestTask(String baseUrl, String apiKey, String authorization) {
        super();
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        this.authorization = authorization;
    }

    @Override
    public HttpResult doInBackground(Request... request) {
        // Only the first request is used. A missing method or path yields null instead of an
        // HttpResult.
        if (request == null || request[0].method == null || request[0].path == null)
            return null;

        String message = "";
        URL url = null;
        String response = "";
        int respCode = 0;

        try {
            HttpURLConnection urlConnection;
            String baseServices = "services/v3/acessoservice.svc/";
            // Example: base "B" and path "p" give B/services/v3/acessoservice.svc/p; a trailing
            // slash on baseUrl would produce a double slash.
            String fullUrl = String.format("%s/%s", baseUrl, baseServices);

            try {
                url = new URL(fullUrl + request[0].path);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Rethrowing sends control to the outer IOException catch, which skips the
                // connection, so the result keeps status 0.
                throw e;
            }

            urlConnection = (HttpURLConnection) url.openConnection();

            try {
                // If this throws ProtocolException, the header and flag lines after it are skipped
                // and the exception is only printed.
                urlConnection.setRequestMethod(request[0].method);
                urlConnection.setRequestProperty("Content-type", "application/json");
                urlConnection.setRequestProperty("APIKEY", apiKey);
                urlConnection.setRequestProperty("Authorization", authorization);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
            } catch (final ProtocolException e) {
                e.printStackTrace();
            }

            try (OutputStream os = urlConnection.getOutputStream()) {
                final Gson gson = new Gson();
                // Gson serialises the PackageRequest, for example as {"packageName":"x"}. A write
                // failure is printed and the response is still read.
                byte[] input = gson.toJson(request[0].body).getBytes("utf-8");
                os.write(input, 0, input.length);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                respCode = urlConnection.getResponseCode();
                message = urlConnection.getResponseMessage();
                // readResponseBody rethrows its IOException undeclared through @SneakyThrows, and
                // this catch still receives it at run time.
                response = readResponseBody(urlConnection);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        final Gson gson = new Gson();
        // Gson returns null for an empty string, so a failed or bodiless call gives a null body.
        return new HttpResult(respCode, message, gson.fromJson(response, request[0].responseType));
    }

    // Reads the body from the input stream on success codes, from the error stream otherwise; an
    // error status with no body gives an empty string.
    @SneakyThrows
    public final String readResponseBody(HttpURLConnection connection) {
        BufferedReader br = null;
        StringBuilder builder = new StringBuilder();
        if (connection.getResponseCode() >= 100 && connection.getResponseCode() <= 399) {
            br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
        } else if (connection.getErrorStream() == null) {
            return "";
        } else {
            br = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "utf-8"));
        }

        String responseLine = null;
        try {
            // Lines are trimmed and joined with no separator, which leaves JSON parseable but
            // alters any multi-line text body.
            while ((responseLine = br.readLine()) != null)
                builder.append(responseLine.trim());
        } finally {
            // The reader is closed even when readLine throws.
            br.close();
        }

        return builder.toString();
    }
}
