package com.elvalio.itelmobiledialer.signalling;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One SIP request or response as it goes over UDP: a first line, "Name: value" headers (UTF-8), a
 * blank line and the body's bytes.
 */
final class SipMessage {
    final String firstLine;
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    byte[] body = new byte[0];

    SipMessage(String firstLine) {
        this.firstLine = firstLine;
    }

    /** A request of this user (From) to a number or group id (To). */
    static SipMessage request(String method, String from, String to, String callId, int cseq) {
        SipMessage message = new SipMessage(method + " " + to + " SIP/2.0");
        message.headers.put("From", from);
        message.headers.put("To", to);
        message.headers.put("Call-ID", callId);
        message.headers.put("CSeq", cseq + " " + method);
        return message;
    }

    /** The answer to this request; it travels back to the user in From. */
    SipMessage response(int code, String reason) {
        SipMessage message = new SipMessage("SIP/2.0 " + code + " " + reason);
        message.headers.put("From", header("From"));
        message.headers.put("To", header("To"));
        message.headers.put("Call-ID", header("Call-ID"));
        message.headers.put("CSeq", header("CSeq"));
        return message;
    }

    static SipMessage parse(byte[] data, int length) throws UnsupportedEncodingException {
        int split = 0;
        while (split + 3 < length && !(data[split] == '\r' && data[split + 1] == '\n' && data[split + 2] == '\r'
                && data[split + 3] == '\n')) {
            split++;
        }
        String[] lines = new String(data, 0, split, "UTF-8").split("\r\n");
        SipMessage message = new SipMessage(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                message.headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        message.body = Arrays.copyOfRange(data, Math.min(split + 4, length), length);
        return message;
    }

    byte[] toBytes() throws UnsupportedEncodingException {
        StringBuilder head = new StringBuilder(firstLine).append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
        byte[] start = head.toString().getBytes("UTF-8");
        byte[] data = Arrays.copyOf(start, start.length + body.length);
        System.arraycopy(body, 0, data, start.length, body.length);
        return data;
    }

    String header(String name) {
        return headers.get(name);
    }

    boolean isResponse() {
        return firstLine.startsWith("SIP/2.0");
    }

    /** The status code of a response. */
    int code() {
        return Integer.parseInt(firstLine.split(" ")[1]);
    }

    /** The request's method, or for a response the method it answers. */
    String method() {
        return isResponse() ? header("CSeq").split(" ")[1] : firstLine.split(" ")[0];
    }

    String text() throws UnsupportedEncodingException {
        return new String(body, "UTF-8");
    }
}
