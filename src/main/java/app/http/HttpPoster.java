/*
 * Posts a byte payload over HTTP and returns the reply body as a string. postBytes parses the
 * address and hands it to doPost, which opens the connection, writes the payload and reads the
 * UTF-8 reply. The static useTlsSocketFactory flag is shared by all callers and changes how HTTPS
 * connections are opened. Any exception yields an empty string.
 */
package app.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpPoster {
    public static boolean useTlsSocketFactory;

    public static String postBytes(String url, byte[] data) {
        URL uUrl = null;
        try {
            uUrl = new URL(url);
        } catch (Throwable e) {
            //ignore
        }
        // A malformed url leaves uUrl null, and doPost's catch-all then turns that into an empty
        // string.
        return doPost(uUrl, data, "application/octet-stream");
    }

    public static String doPost(URL url, byte[] data, String contentType) {
        try {
            URLConnection connection = null;
            if ("https".equals(url.getProtocol().toLowerCase()) && useTlsSocketFactory) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, null);
                
                // This replaces the default factory for every HttpsURLConnection in the process,
                // not just for this request.
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
                connection = url.openConnection(Proxy.NO_PROXY);
            } else {
                connection = url.openConnection();
            }
            HttpURLConnection conn = (HttpURLConnection) connection;
            conn.setRequestProperty("Content-Type", contentType);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.flush();
            
            int code = conn.getResponseCode();
            if (code != 200) {
                // Non-200 statuses come back as a JSON-like string, e.g. a 404 gives {"code":404}.
                String errstr = String.format("{\"code\":%d}", code);
                return errstr;
            }
            
            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips line terminators, so a multi-line body is joined with no separators.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            os.close();
            String res = sb.toString();
            return res;
        } catch (Throwable e) {
        }
        
        return "";
    }
}
