/*
 * Client of the back end: logs in for a ticket, then posts SOAP 1.2 messages with it.
 */
package com.renlario;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public class AritServices {

    private final String url;
    private String ticket;

    public AritServices(String url) {
        this.url = url;
    }

    /** False on a wrong user or password; a back end out of reach throws. */
    public boolean login(String user, String password) {
        try {
            String form = "user=" + URLEncoder.encode(user, StandardCharsets.UTF_8)
                    + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
            HttpURLConnection con = post("/login", "application/x-www-form-urlencoded", form);
            if (con.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return false;
            }
            ticket = reply(con);
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String sendMsg(String operazione, String msg) throws Exception {
        return reply(post("/" + operazione, "application/soap+xml; charset=UTF-8", msg));
    }

    /** Sends the document in Base64 as the text of the empty Document element. */
    public String sendMsg(String operazione, String msg, String documento) throws Exception {
        String base64 = Base64.encodeBase64String(documento.getBytes(StandardCharsets.UTF_8));
        return sendMsg(operazione, msg.replaceFirst("(<(\\w+:)?Document\\b[^>]*>)(</)", "$1" + base64 + "$3"));
    }

    private HttpURLConnection post(String path, String contentType, String body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", contentType);
        if (ticket != null) {
            con.setRequestProperty("Authorization", "Bearer " + ticket);
        }
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return con;
    }

    private String reply(HttpURLConnection con) throws IOException {
        int status = con.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) {
            return IOUtils.toString(con.getInputStream(), StandardCharsets.UTF_8);
        }
        InputStream err = con.getErrorStream();
        throw new IOException("HTTP " + status + ": " + (err == null ? "" : IOUtils.toString(err, StandardCharsets.UTF_8)));
    }
}
