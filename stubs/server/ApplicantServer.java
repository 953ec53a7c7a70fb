/*
 * Stand-in for the applicant server, which can't be had here: a small HTTP server on this machine
 * that reads its applicants from a plain data file (applicants.txt beside this file).
 * /api/validateapplicant/applicant_validate checks a sign-in; /api/validateapplicant/application_data
 * takes an upload, stores its parts and reads the application number from the encrypted KML.
 * Run it by itself: java stubs/server/ApplicantServer.java [port] [data file] [upload folder]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApplicantServer {
    /** The key of the app's FileEncryptor, whose scheme is AES/CBC/PKCS5 with the IV in front. */
    private static final byte[] KEY = "smaracg2cKmlKey1".getBytes(StandardCharsets.US_ASCII);
    private static final Pattern APP_NUMBER = Pattern.compile(
            "<Data name=\"appno\">\\s*<value>([^<]*)</value>");

    /** One line of the data file: application number, e-mail, mobile, password, status. */
    static class Applicant {
        String appNo, email, mobile, password, status;
    }

    private final Map<String, Applicant> applicants = new HashMap<>();
    private final File uploadDir;
    private HttpServer http;

    public ApplicantServer(File dataFile, File uploadDir) throws IOException {
        this.uploadDir = uploadDir;
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s*,\\s*");
            if (line.trim().isEmpty() || line.trim().startsWith("#") || fields.length != 5) continue;
            Applicant applicant = new Applicant();
            applicant.appNo = fields[0];
            applicant.email = fields[1];
            applicant.mobile = fields[2];
            applicant.password = fields[3];
            applicant.status = fields[4];
            applicants.put(applicant.appNo, applicant);
        }
    }

    /** Starts on the given port of the loopback address (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/validateapplicant/applicant_validate", exchange -> answer(exchange,
                validate(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))));
        http.createContext("/api/validateapplicant/application_data", exchange -> answer(exchange,
                receive(exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()))));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The codes the sign-in screen handles: -5 application number, -2 e-mail, -4 password, -6 mobile. */
    String validate(String body) {
        Applicant applicant = applicants.get(jsonField(body, "appno"));
        if (applicant == null) return "-5";
        if (!applicant.email.equalsIgnoreCase(jsonField(body, "emailid"))) return "-2";
        if (!applicant.password.equals(jsonField(body, "userpwd"))) return "-4";
        if (!applicant.mobile.equals(jsonField(body, "mobno"))) return "-6";
        return applicant.status;
    }

    /** Stores the parts, then answers 0 (files kept), -1 for a final application, -5 for an unknown one. */
    String receive(String contentType, byte[] body) throws IOException {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        File folder = new File(uploadDir, "upload_" + System.nanoTime());
        folder.mkdirs();
        String appNo = null;
        for (Map.Entry<String, byte[]> part : multipartFiles(body, boundary).entrySet()) {
            Files.write(new File(folder, part.getKey()).toPath(), part.getValue());
            if (part.getKey().endsWith("_encrypted.txt")) {
                Matcher matcher = APP_NUMBER.matcher(decrypt(new String(part.getValue(), StandardCharsets.US_ASCII)));
                if (matcher.find()) appNo = matcher.group(1);
            }
        }
        Applicant applicant = appNo == null ? null : applicants.get(appNo);
        String code = applicant == null ? "-5" : applicant.status.equals("1") ? "-1" : "0";
        if (!code.equals("0")) {
            for (File file : folder.listFiles()) file.delete();
            folder.delete();
        }
        return code;
    }

    static String decrypt(String encoded) {
        try {
            byte[] data = Base64.getDecoder().decode(encoded.trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The file parts of a multipart/form-data body, by file name. */
    static Map<String, byte[]> multipartFiles(byte[] body, String boundary) {
        Map<String, byte[]> files = new HashMap<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.US_ASCII), 0);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 4;
            int contentStart = indexOf(body, headerEnd, headersStart);
            int end = indexOf(body, delimiter, headersStart);
            if (contentStart < 0 || end < 0 || contentStart > end) break;
            String headers = new String(body, headersStart, contentStart - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                files.put(new File(name.group(1)).getName(), Arrays.copyOfRange(body, contentStart + 4, end));
            }
            start = end + 2;
        }
        return files;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** The string value of a top-level field of a flat JSON object, as the app's JSONObject writes it. */
    static String jsonField(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, String code) throws IOException {
        byte[] reply = ("{\"application_status\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public static void main(String[] args) throws IOException {
        String here = "stubs/server/";
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : here + "applicants.txt");
        File uploads = new File(args.length > 2 ? args[2] : here + "uploads");
        new ApplicantServer(data, uploads).start(port);
        System.out.println("Applicant server on http://127.0.0.1:" + port + " with " + data);
    }
}
