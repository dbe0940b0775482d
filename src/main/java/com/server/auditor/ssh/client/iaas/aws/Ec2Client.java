/*
 * Builds one signed GET DescribeInstances request for a single region, sends it with OkHttp, and
 * turns the XML answer into Ec2Instance objects. describeInstances makes the URL and timestamp,
 * and authorization signs exactly that URL and timestamp. hmac and sha256Hex supply the
 * primitives, and hex renders the digests. A non-2xx answer becomes an IOException, as do crypto
 * and XML errors, so callers handle a single exception type.
 */
package com.server.auditor.ssh.client.iaas.aws;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lists the instances of an AWS account in one region through the EC2 query API
 * (DescribeInstances), signed with Signature Version 4. The endpoint comes from the
 * "aws.ec2.base.url" setting ("%s" stands for the region).
 */
public class Ec2Client {

    /**
     * Sent as the Version query parameter, which the EC2 query API requires next to Action.
     */
    private static final String API_VERSION = "2016-11-15";

    /**
     * Each Ec2Client owns its own OkHttpClient; AwsImportFragment creates one per request.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    private final String accessKeyId;
    private final String secretKey;
    private final String region;

    public Ec2Client(String accessKeyId, String secretKey, String region) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
        this.region = region;
    }

    public List<Ec2Instance> describeInstances() throws IOException {
        // The region replaces %s in the base URL. HttpUrl.get throws IllegalArgumentException when
        // the formatted string is not a valid http or https URL.
        HttpUrl url = HttpUrl.get(String.format(
                System.getProperty("aws.ec2.base.url", "https://ec2.%s.amazonaws.com/"), region))
                .newBuilder()
                .addQueryParameter("Action", "DescribeInstances")
                .addQueryParameter("Version", API_VERSION)
                .build();
        // Locale.US and UTC keep the digits ASCII and make the time match the literal Z. The
        // format is built per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String amzDate = format.format(new Date());
        // The X-Amz-Date header must carry the same string that authorization signed, or the
        // signature will not match.
        Request request = new Request.Builder()
                .url(url)
                .header("X-Amz-Date", amzDate)
                .header("Authorization", authorization(url, amzDate))
                .build();
        // Try-with-resources closes the response body on success and on the error path.
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("EC2 answered " + response.code());
            }
            return parse(response.body().charStream());
        }
    }

    private String authorization(HttpUrl url, String amzDate) throws IOException {
        // The Host header leaves out a default port; for example, https on 443 signs host as the
        // bare host name, and a base URL on port 8080 signs host:8080.
        boolean defaultPort = url.port() == HttpUrl.defaultPort(url.scheme());
        String host = defaultPort ? url.host() : url.host() + ":" + url.port();
        // The two query parameters are already in sorted order and need no escaping.
        String canonicalRequest = "GET\n" + url.encodedPath() + "\n" + url.encodedQuery() + "\n"
                + "host:" + host + "\nx-amz-date:" + amzDate + "\n\nhost;x-amz-date\n" + sha256Hex("");
        // The first 8 characters of amzDate are its yyyyMMdd part, so the scope is
        // date/region/ec2/aws4_request.
        String scope = amzDate.substring(0, 8) + "/" + region + "/ec2/aws4_request";
        String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n" + sha256Hex(canonicalRequest);
        byte[] key = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
        // The signing key is chained: HMAC of date under "AWS4"+secret, then of the region under
        // that result, then of "ec2", then of "aws4_request".
        for (String part : scope.split("/")) {
            key = hmac(key, part);
        }
        return "AWS4-HMAC-SHA256 Credential=" + accessKeyId + "/" + scope
                + ", SignedHeaders=host;x-amz-date, Signature=" + hex(hmac(key, stringToSign));
    }

    /**
     * A fresh Mac is created per call, so it is never shared between threads. A missing algorithm
     * or bad key surfaces as an IOException.
     */
    private static byte[] hmac(byte[] key, String data) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String sha256Hex(String data) throws IOException {
        try {
            // Called with "" for the GET request's empty payload hash, and with the canonical
            // request.
            return hex(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // With %02x, Formatter treats a negative byte as unsigned, so each byte gives exactly
            // two lowercase digits; for example, -1 becomes ff.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * Reads the instancesSet items of every reservation; an item's tagSet holds key and value
     * pairs.
     */
    private static List<Ec2Instance> parse(Reader reader) throws IOException {
        List<Ec2Instance> instances = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            // path holds the element names from the root down to the current element, and the
            // checks below compare against its last entries.
            List<String> path = new ArrayList<>();
            Ec2Instance instance = null;
            String tagKey = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    path.add(parser.getName());
                    // Each element whose parent is instancesSet (one item per instance) starts a
                    // new Ec2Instance, which is added to the list at once.
                    if (path.size() >= 2 && path.get(path.size() - 2).equals("instancesSet")) {
                        instance = new Ec2Instance();
                        instances.add(instance);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    path.remove(path.size() - 1);
                    // Once an instance's item closes, the top of the path is instancesSet again.
                    // Clearing instance here stops later text from being written into it.
                    if (path.size() >= 1 && path.get(path.size() - 1).equals("instancesSet")) {
                        instance = null;
                    }
                } else if (event == XmlPullParser.TEXT && instance != null && path.size() >= 3) {
                    String name = path.get(path.size() - 1);
                    String parent = path.get(path.size() - 2);
                    String text = parser.getText().trim();
                    // Tag pairs come from tagSet/item/key and tagSet/item/value. A value is stored
                    // under the most recent key that was read.
                    if (parent.equals("item") && path.get(path.size() - 3).equals("tagSet")) {
                        if (name.equals("key")) {
                            tagKey = text;
                        } else if (name.equals("value") && tagKey != null) {
                            instance.tags.put(tagKey, text);
                        }
                    } else if (parent.equals("item") && path.get(path.size() - 3).equals("instancesSet")) {
                        if (name.equals("instanceId")) {
                            instance.instanceId = text;
                        } else if (name.equals("ipAddress")) {
                            instance.ipAddress = text;
                        } else if (name.equals("dnsName")) {
                            instance.dnsName = text;
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return instances;
    }
}
