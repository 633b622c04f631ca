package com.selmedor.dealer.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.Field;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.descriptor.BodyDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the site's back end, run on this machine (127.0.0.1, http on port 80 and https on
 * port 443; stubs/hosts points the code's host names here). Its https certificate, for
 * images.example, is the self-signed one in stubs/backend.p12, which the tests' JVM trusts. It
 * serves files from a root folder laid out as root/host/path, such as the app-data JSON of
 * www.shop.example, and takes the image upload of NetworkManager.requestImageUpload: each
 * multipart part named "file" is stored under root/host/upload/ and served from there, answered
 * with {"rslt":true,"src":"<its URL>"}, or {"rslt":false} when no file came or it could not be
 * stored.
 */
public class BackEnd {
    public static final String UPLOAD_PATH = "/action/image.action.php";
    private static final Pattern PARAM = Pattern.compile("(name|filename)=\"([^\"]*)\"");

    private static final char[] KEY_STORE_PASSWORD = "backend".toCharArray();

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final File root;
    private final AtomicInteger uploads = new AtomicInteger();

    private BackEnd(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        tlsServer.createContext("/", this::handle);
    }

    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = new FileInputStream("stubs/backend.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_STORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEY_STORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static BackEnd start(File root) throws IOException {
        BackEnd backEnd = new BackEnd(root);
        backEnd.server.start();
        backEnd.tlsServer.start();
        return backEnd;
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && UPLOAD_PATH.equals(path)) {
                String src;
                try {
                    src = storeUpload(host, exchange);
                } catch (IOException e) {
                    src = null;
                }
                reply(exchange, 200, src == null ? "{\"rslt\":false}"
                        : "{\"rslt\":true,\"src\":\"" + src + "\"}");
                return;
            }
            File file = new File(new File(root, host), path);
            if (!file.isFile()) {
                reply(exchange, 404, "not found");
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type",
                    path.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    /** Stores the "file" parts of a multipart body; returns the URL of the last one, or null. */
    private String storeUpload(final String host, HttpExchange exchange) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.startsWith("multipart/")) {
            return null;
        }
        final File dir = new File(new File(root, host), "upload");
        final String[] src = {null};
        MimeStreamParser parser = new MimeStreamParser();
        parser.setContentHandler(new AbstractContentHandler() {
            String name, fileName;

            @Override
            public void field(Field field) {
                if ("Content-Disposition".equalsIgnoreCase(field.getName())) {
                    name = fileName = null;
                    Matcher m = PARAM.matcher(field.getBody());
                    while (m.find()) {
                        if ("name".equals(m.group(1))) name = m.group(2); else fileName = m.group(2);
                    }
                }
            }

            @Override
            public void body(BodyDescriptor bd, InputStream is) throws IOException {
                if (!"file".equals(name) || fileName == null) {
                    return;
                }
                dir.mkdirs();
                String stored = uploads.incrementAndGet() + "_" + new File(fileName).getName();
                Files.copy(is, new File(dir, stored).toPath(), StandardCopyOption.REPLACE_EXISTING);
                src[0] = (exchange instanceof HttpsExchange ? "https://" : "http://") + host + "/upload/" + stored;
            }
        });
        byte[] header = ("Content-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
        parser.parse(new SequenceInputStream(new ByteArrayInputStream(header), exchange.getRequestBody()));
        return src[0];
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
