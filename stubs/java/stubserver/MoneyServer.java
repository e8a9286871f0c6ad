/*
 * Each loopback TCP client is served on its own daemon thread, and every request goes through the
 * synchronized answer, so transfers and nextId change only under the server's lock. start must be
 * called before any connection is accepted; close shuts the listening socket and every client
 * socket, which ends the reading threads. accounts.txt and money.txt are read again for every
 * request. Each money.txt line splits on '|', and its first field picks the kind: country (id,
 * name, largest amount), type (country, type, accounts), fee (type, fixed part, percent) or settle
 * (seconds). A pending transfer turns into a success only when its row is next built.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the mobile-money server, on loopback TCP. Logins come from accounts.txt
 * ("number:password" a line); countries, types, fees and the pending time from money.txt.
 * Protocol: one line a request, one line an answer, in order; fields split by '|'.
 * Every request starts CMD|user|password; a wrong login or bad request gets ERR|reason.
 *   LOGIN|u|p                              -> LOGIN|OK
 *   COUNTRIES|u|p                          -> COUNTRIES|id:name|id:name...
 *   TYPES|u|p|country                      -> TYPES|type=account,account|type=...
 *   COST|u|p|country|type|account|number|amount|notify -> COST|fee|message
 *   SEND|u|p|country|type|account|number|amount|notify -> TRANSFER|row
 *   STATUS|u|p|id,id...                    -> TRANSFERS|row|row...  (those of the user's transfers)
 *   LOG|u|p                                -> TRANSFERS|row|row...  (all of the user's transfers)
 * A row is id,number,amount,status,date (status 1 success, 0 failure, 2 pending; date in ms). A sent
 * transfer fails at once when its amount is over the country's largest, else it stays pending for
 * "settle" seconds and then succeeds.
 */
public final class MoneyServer {
    private final ServerSocket server;
    private final File dataDir;
    private final List<Socket> clients = new ArrayList<>();
    private final List<String[]> transfers = new ArrayList<>(); // user, id, number, amount, status, date
    private long nextId = System.currentTimeMillis();

    public MoneyServer(int port, File dataDir) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.dataDir = dataDir;
    }

    public void start() {
        Thread thread = new Thread(this::accept, "MoneyServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized void close() throws IOException {
        server.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                synchronized (this) {
                    clients.add(client);
                }
                Thread thread = new Thread(() -> serve(client), "MoneyServer client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                out.write((answer(line.split("\\|", -1)) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the client left
        }
    }

    synchronized String answer(String[] f) throws IOException {
        if (f.length < 3 || !(f[1] + ":" + f[2]).equals(account(f[1]))) {
            return "ERR|Login refused";
        }
        List<String[]> data = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, "money.txt").toPath())) {
            if (!line.startsWith("#") && !line.isBlank()) {
                data.add(line.split("\\|"));
            }
        }
        StringBuilder answer = new StringBuilder(f[0]);
        switch (f[0]) {
            case "LOGIN":
                return "LOGIN|OK";
            case "COUNTRIES":
                for (String[] d : data) {
                    if (d[0].equals("country")) {
                        answer.append('|').append(d[1]).append(':').append(d[2]);
                    }
                }
                return answer.toString();
            case "TYPES":
                if (f.length < 4 || find(data, "country", f[3]) == null) {
                    return "ERR|Unknown country";
                }
                for (String[] d : data) {
                    if (d[0].equals("type") && d[1].equals(f[3])) {
                        answer.append('|').append(d[2]).append('=').append(d[3]);
                    }
                }
                return answer.toString();
            case "COST":
            case "SEND":
                return transfer(f, data);
            case "STATUS":
            case "LOG":
                List<String> ids = Arrays.asList(f.length > 3 ? f[3].split(",") : new String[0]);
                answer.setLength(0);
                answer.append("TRANSFERS");
                for (String[] t : transfers) {
                    if (t[0].equals(f[1]) && (f[0].equals("LOG") || ids.contains(t[1]))) {
                        answer.append('|').append(row(t, data));
                    }
                }
                return answer.toString();
            default:
                return "ERR|Unknown request";
        }
    }

    private String transfer(String[] f, List<String[]> data) {
        if (f.length < 9) {
            return "ERR|Bad request";
        }
        String[] country = find(data, "country", f[3]);
        String[] type = null;
        for (String[] d : data) {
            if (d[0].equals("type") && d[1].equals(f[3]) && d[2].equals(f[4])) {
                type = d;
            }
        }
        String[] fee = find(data, "fee", f[4]);
        if (country == null || type == null || fee == null || !Arrays.asList(type[3].split(",")).contains(f[5])) {
            return "ERR|Unknown country, transaction type or account type";
        }
        double amount;
        try {
            amount = Double.parseDouble(f[7]);
        } catch (NumberFormatException e) {
            return "ERR|Invalid amount";
        }
        if (amount <= 0 || f[6].isEmpty() || f[6].contains(",")) {
            return "ERR|Invalid amount or account number";
        }
        if (f[0].equals("COST")) {
            double cost = Double.parseDouble(fee[2]) + amount * Double.parseDouble(fee[3]) / 100;
            return String.format(Locale.US, "COST|%.2f|Send %.2f to %s in %s (%s, %s) for a fee of %.2f: %.2f in all.", cost,
                    amount, f[6], country[2], f[4], f[5], cost, amount + cost);
        }
        String status = amount > Double.parseDouble(country[3]) ? "0" : "2";
        String[] t = {f[1], String.valueOf(nextId++), f[6], f[7], status, String.valueOf(System.currentTimeMillis())};
        transfers.add(t);
        return "TRANSFER|" + row(t, data);
    }

    /** The row of a transfer, pending ones that have waited "settle" seconds now succeeded. */
    private String row(String[] t, List<String[]> data) {
        String[] settle = find(data, "settle", null);
        if (t[4].equals("2") && System.currentTimeMillis() - Long.parseLong(t[5]) >= Long.parseLong(settle[1]) * 1000) {
            t[4] = "1";
        }
        return String.join(",", Arrays.copyOfRange(t, 1, 6));
    }

    private static String[] find(List<String[]> data, String kind, String key) {
        for (String[] d : data) {
            if (d[0].equals(kind) && (key == null || d[1].equals(key))) {
                return d;
            }
        }
        return null;
    }

    private String account(String user) throws IOException {
        for (String line : Files.readAllLines(new File(dataDir, "accounts.txt").toPath())) {
            if (line.startsWith(user + ":")) {
                return line.trim();
            }
        }
        return null;
    }
}
