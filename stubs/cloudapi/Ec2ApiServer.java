/*
 * Stand-in for the EC2 query API of AWS (not available here), as
 * com.server.auditor.ssh.client.iaas.aws.Ec2Client calls it: a small HTTP server on loopback that
 * answers DescribeInstances for one account, checks the Signature Version 4 of every request with
 * that account's keys, and lists the instances that addInstance gave it. The app reaches it
 * through the "aws.ec2.base.url" setting (getBaseUrl()).
 */
package cloudapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Ec2ApiServer {

    private static final Pattern AUTHORIZATION = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/(\\d{8})/([^/]+)/ec2/aws4_request, ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");

    private final HttpServer mServer;
    private final String mAccessKeyId;
    private final String mSecretKey;
    private final List<Instance> mInstances = new ArrayList<>();

    static class Instance {
        String id;
        String ipAddress;
        String dnsName;
        Map<String, String> tags;
    }

    public Ec2ApiServer(String accessKeyId, String secretKey) throws IOException {
        mAccessKeyId = accessKeyId;
        mSecretKey = secretKey;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public synchronized void addInstance(String id, String ipAddress, String dnsName, Map<String, String> tags) {
        Instance instance = new Instance();
        instance.id = id;
        instance.ipAddress = ipAddress;
        instance.dnsName = dnsName;
        instance.tags = new LinkedHashMap<>(tags);
        mInstances.add(instance);
    }

    /**
     * The action is looked for only in the query string, while EC2 also takes it from a
     * form-encoded POST body, so such a request gets InvalidAction here.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (!verifySignature(exchange, query == null ? "" : query)) {
            respond(exchange, 401, "<Response><Errors><Error><Code>AuthFailure</Code>"
                    + "<Message>AWS was not able to validate the provided access credentials</Message>"
                    + "</Error></Errors></Response>");
        } else if (query == null || !Arrays.asList(query.split("&")).contains("Action=DescribeInstances")) {
            respond(exchange, 400, "<Response><Errors><Error><Code>InvalidAction</Code>"
                    + "<Message>The action is not valid for this web service</Message></Error></Errors></Response>");
        } else {
            respond(exchange, 200, describeInstances());
        }
    }

    private boolean verifySignature(HttpExchange exchange, String query) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String amzDate = exchange.getRequestHeaders().getFirst("X-Amz-Date");
        Matcher m = authorization == null ? null : AUTHORIZATION.matcher(authorization);
        // Unlike AWS, X-Amz-Date is not compared with the clock and the region in the credential
        // scope is not checked, so a stale or any-region signature passes when the keys match, and
        // signatures carried in the query string are not accepted.
        if (m == null || !m.matches() || amzDate == null || !amzDate.startsWith(m.group(2))
                || !m.group(1).equals(mAccessKeyId)) {
            return false;
        }
        String[] params = query.isEmpty() ? new String[0] : query.split("&");
        Arrays.sort(params);
        StringBuilder canonical = new StringBuilder(exchange.getRequestMethod()).append('\n')
                .append(exchange.getRequestURI().getRawPath()).append('\n')
                .append(String.join("&", params)).append('\n');
        for (String name : m.group(4).split(";")) {
            String value = exchange.getRequestHeaders().getFirst(name);
            canonical.append(name).append(':').append(value == null ? "" : value.trim()).append('\n');
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        canonical.append('\n').append(m.group(4)).append('\n').append(hex(sha256(body)));
        String scope = m.group(2) + "/" + m.group(3) + "/ec2/aws4_request";
        String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                + hex(sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + mSecretKey).getBytes(StandardCharsets.UTF_8);
        for (String part : scope.split("/")) {
            key = hmac(key, part);
        }
        return MessageDigest.isEqual(hex(hmac(key, stringToSign)).getBytes(StandardCharsets.US_ASCII),
                m.group(5).getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Every instance is listed, each in a reservation of its own and always running, because
     * filters, instance ids and MaxResults are ignored and no nextToken is given, whereas EC2
     * honours them and pages its results.
     */
    private synchronized String describeInstances() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<DescribeInstancesResponse xmlns=\"http://ec2.amazonaws.com/doc/2016-11-15/\">"
                + "<requestId>" + System.nanoTime() + "</requestId><reservationSet>");
        for (Instance instance : mInstances) {
            xml.append("<item><reservationId>r-").append(escape(instance.id)).append("</reservationId><instancesSet><item>")
                    .append("<instanceId>").append(escape(instance.id)).append("</instanceId>")
                    .append("<instanceState><code>16</code><name>running</name></instanceState>")
                    .append("<dnsName>").append(escape(instance.dnsName)).append("</dnsName>")
                    .append("<ipAddress>").append(escape(instance.ipAddress)).append("</ipAddress><tagSet>");
            for (Map.Entry<String, String> tag : instance.tags.entrySet()) {
                xml.append("<item><key>").append(escape(tag.getKey())).append("</key><value>")
                        .append(escape(tag.getValue())).append("</value></item>");
            }
            xml.append("</tagSet></item></instancesSet></item>");
        }
        return xml.append("</reservationSet></DescribeInstancesResponse>").toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void respond(HttpExchange exchange, int code, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] sha256(byte[] data) throws IOException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] hmac(byte[] key, String data) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
