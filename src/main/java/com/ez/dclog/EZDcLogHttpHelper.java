/*
 * Uploads batches of log strings as one POST request and reports whether the server answered with
 * a 2xx status. init stores the context and server address. submit gets the final URL from
 * getLogApi, writes the batch as a gzipped body or as a form body, and reads the response code.
 * For HTTPS it installs a socket factory from createSSLSocketFactoryByCert, which trusts three
 * bundled asset certificates plus any files in the app's "cert" directory, and caches the factory
 * in a field. Call init before submit; otherwise the missing context makes HTTPS uploads throw
 * inside submit, which returns false.
 */
package com.ez.dclog;

import android.content.Context;
import android.text.TextUtils;

import com.ez.baselib.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

class EZDcLogHttpHelper {

    private static final String TAG                = "EZDcLog-HttpHelper";
    /**
     * Milliseconds, used for both the connect and the read timeout, so each phase may take up to
     * 20 seconds.
     */
    private static final int    TIMEOUT            = 20_000;
    private              String logServer;
    private              Context context;
    /**
     * Set only after a factory is built successfully and never cleared, so later files added to
     * the cert directory are ignored by this instance.
     */
    private              SSLSocketFactory sslSocketFactory;

    /**
     * Creates filesDir/cert on first use. listFiles gives an empty array when the directory has no
     * files and null if it cannot be listed; callers handle both.
     */
    public static File[] getLocalCert(Context context){
        File certLocalPath= new File(context.getFilesDir(), "cert");
        if(!certLocalPath.exists()){
            certLocalPath.mkdirs();
        }
        return certLocalPath.listFiles();
    }


    public void init(Context context, String logServer) {
        this.context = context;
        this.logServer = logServer;
        // logServer must be non-null here or contains throws. Every occurrence is rewritten, so a
        // value ending in "statistics.do" ends in "multistatistics.do"; one that already names
        // "multistatistics.do" is kept.
        if (this.logServer.contains("statistics.do") && !this.logServer.contains("multistatistics.do")) {
            this.logServer = this.logServer.replace("statistics.do", "multistatistics.do");
        }
    }


    public boolean submit(List<String> list) {
        boolean result  = false;
        // A null or empty batch returns false without opening a connection.
        if (list == null || list.size() == 0) {
            return false;
        }
        HttpURLConnection connection = null;
        BufferedOutputStream bos = null;
        try {

            String url = getLogApi();
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            URL logServerUrl = new URL(url);
            connection = (HttpURLConnection) logServerUrl.openConnection();
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);

            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                // If building the factory fails, null comes back and the connection keeps the
                // platform's default factory.
                SSLSocketFactory sslSocketFactory = createSSLSocketFactoryByCert(context);
                if (sslSocketFactory != null) {
                    httpsConnection.setSSLSocketFactory(sslSocketFactory);
                }
            }

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");

            // Batches of more than 10 entries are sent gzipped as a bare array. Smaller ones are
            // sent as one form field, e.g. ["a","b"] becomes json_logs=[a,b], each entry
            // URL-encoded. Entries are otherwise written as they are, so each must already be
            // valid JSON.
            if (list.size() > 10) {
                connection.setRequestProperty("Content-Type", "multipart/form-data");
                connection.setRequestProperty("Content-Encoding", "gzip");
                connection.setRequestProperty("Accept-Encoding", "gzip");
                // Closing bos below writes the gzip trailer, so the body must be closed before the
                // response code is read.
                bos = new BufferedOutputStream(new GZIPOutputStream(connection.getOutputStream()));
                bos.write('[');
                int index = 0;
                for (String str : list) {
                    if (index > 0) {
                        bos.write(',');
                    }
                    // getBytes uses the platform default charset here, while the form branch
                    // encodes explicitly as UTF-8.
                    bos.write(str.getBytes());
                    index++;
                }
                bos.write(']');
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                bos = new BufferedOutputStream(connection.getOutputStream());
                String head = "json_logs=";
                bos.write(head.getBytes());
                bos.write('[');
                int index = 0;
                for (String str : list) {
                    if (index > 0) {
                        bos.write(',');
                    }
                    bos.write(URLEncoder.encode(str, "UTF-8").getBytes());
                    index++;
                }
                bos.write(']');
            }
            bos.flush();
            // Closing here ends the request body before getResponseCode. Setting bos to null stops
            // the finally block from closing it a second time.
            bos.close();
            bos = null;
            int responseCode = connection.getResponseCode();
            LogUtil.d(TAG, "上传日志 http result code > " + responseCode);
            // Integer division keeps only the status class: 204 / 100 = 2 counts as success, and
            // 302 / 100 = 3 does not.
            result = responseCode / 100 == 2;
        } catch (Exception e) {
            LogUtil.e(TAG, "上传日志 失败：" + e.getMessage());
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "上传日志 失败 finally：" + e.getMessage());
            }

            if (connection != null) {
                try {
                    // The response stream is opened only to be closed before disconnect. For error
                    // statuses getInputStream throws, and that is only logged.
                    InputStream ignore = connection.getInputStream();
                    if (ignore != null) {
                        ignore.close();
                    }
                } catch (IOException e) {
                    LogUtil.e(TAG, "上传日志 关闭IO失败：" + e.getMessage());
                }
                connection.disconnect();
            }
        }

        return result;
    }

    public SSLSocketFactory createSSLSocketFactoryByCert(Context context) {
        // Once a factory exists, later calls return it without reading any certificates again.
        if(this.sslSocketFactory !=null){
            return this.sslSocketFactory;
        }
        File[] fLocalCerts =  getLocalCert(context);
        // Three slots are for the bundled assets and one is for each local file. With two files in
        // cert there are 5 slots, stored under aliases "0" to "4".
        InputStream[] certificates = new InputStream[3 + (fLocalCerts==null?0:fLocalCerts.length)];

        try {
            // If an asset cannot be opened, the outer catch returns null. The outer finally then
            // closes whatever streams were already opened.
            certificates[0] = context.getAssets().open("entrust_ca.cer");
            certificates[1] = context.getAssets().open("entrust_2048_ca.cer");
            certificates[2] = context.getAssets().open("entrust_g2.crt");

            if(fLocalCerts != null){
                for(int i = 0; i<fLocalCerts.length;i++) {
                    certificates[3 + i] = new FileInputStream(fLocalCerts[i]);
                }
            }

            CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store that holds only the entries added
            // below.
            keyStore.load(null);

            for (int i = 0; i < certificates.length; i++) {
                InputStream certificate = certificates[i];
                // A certificate that fails to parse is logged and skipped, so one bad file does
                // not stop the rest from loading. Each slot is nulled after closing so the outer
                // finally skips it.
                try {
                    String certificateAlias = Integer.toString(i);
                    keyStore.setCertificateEntry(certificateAlias, cerFactory.generateCertificate(certificate));
                } catch (Exception entryException) {
                    LogUtil.e(TAG, entryException.getMessage());
                } finally {
                    try {
                        if (certificate != null) {
                            certificate.close();
                        }
                    } catch (Exception closeException) {
                        LogUtil.w(TAG, closeException.getMessage());
                    }
                    certificates[i] = null;
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // The trust managers come only from this key store, so a server chain must lead to one
            // of the loaded certificates for the handshake to succeed.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            this.sslSocketFactory = sslContext.getSocketFactory();
            return this.sslSocketFactory;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            for (InputStream certificate : certificates) {
                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (Exception closeException) {
                    LogUtil.w(TAG, closeException.getMessage());
                }
            }

        }

        // Reached only after an exception. The field stays null, so the next call tries to build
        // the factory again.
        return null;
    }

    private String getLogApi() {
        if (TextUtils.isEmpty(logServer)) {
            //使用默认地址
            return "https://log.service.example/multistatistics.do";
        }
        // An address that init rewrote to the endpoint is used as it is.
        return logServer.endsWith("/multistatistics.do") ? logServer : logServer + "/multistatistics.do";
    }
}
