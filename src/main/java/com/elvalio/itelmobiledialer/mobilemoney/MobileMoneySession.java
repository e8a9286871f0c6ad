package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.elvalio.itelmobiledialer.database.ContactDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The one connection to the money server (prefs "server_host" and "money_port"; protocol at the top
 * of stubserver.MoneyServer). Requests go out through MoneyTransferApi; a reader thread stores the
 * transfers that come back and turns each answer into the broadcast the screens register for.
 */
public final class MobileMoneySession implements Runnable {

	/** The account of the dialer (prefs "username" and "password"), sent with every request. */
	public static String userName = "";
	public static String password = "";
	/** Shared by the tasks; each one closes the previous dialog before it shows its own. */
	public static ProgressDialog progressDialog;
	private static MobileMoneySession instance;
	private Context context;
	private Socket socket;

	public static synchronized MobileMoneySession getInstance(Context context) {
		if (instance == null) {
			instance = new MobileMoneySession();
		}
		instance.context = context.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		userName = pref.getString("username", "");
		password = pref.getString("password", "");
		progressDialog = new ProgressDialog(context);
		return instance;
	}

	public synchronized void connect() {
		SharedPreferences pref = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(pref.getString("server_host", "127.0.0.1"), pref.getInt("money_port", 7070)), 10000);
		} catch (IOException e) {
			return;
		}
		socket = s;
		new Thread(this, "money-reader").start();
	}

	public synchronized boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	public synchronized Socket getConnection() {
		return socket;
	}

	public synchronized void disconnect() {
		close(socket);
	}

	private static void close(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	/** Reads the answers until the server or disconnect() closes the connection. */
	@Override
	public void run() {
		Socket s = getConnection();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				handleAnswer(line.split("\\|", -1));
			}
		} catch (IOException e) {
			// the connection dropped
		}
		close(s);
	}

	private void handleAnswer(String[] fields) {
		Intent intent = new Intent();
		String[] values = Arrays.copyOfRange(fields, 1, fields.length);
		if (fields[0].equals("LOGIN")) {
			intent.setAction("login_success_action");
		} else if (fields[0].equals("COUNTRIES")) {
			intent.setAction("counrty_list_action");
			intent.putExtra("countries", values);
		} else if (fields[0].equals("TYPES")) {
			intent.setAction("bank_list_action");
			intent.putExtra("types", values);
		} else if (fields[0].equals("COST")) {
			intent.setAction("amount_action");
			intent.putExtra("cost", fields[1]);
			intent.putExtra("message", fields[2]);
		} else if (fields[0].equals("TRANSFER")) {
			intent.setAction("money_transfer_action");
		} else if (fields[0].equals("TRANSFERS")) {
			for (String row : values) {
				String[] t = row.split(",");
				ContactDatabase.getInstance(context).saveTransfer(Long.parseLong(t[0]), t[1], t[2], Integer.parseInt(t[3]), Long.parseLong(t[4]));
			}
			intent.setAction("check_status_action");
		} else {
			// "ERR|reason": the request was refused
			progressDialog.dismiss();
			new Handler(Looper.getMainLooper()).post(new ServerErrorToast(context, fields[fields.length - 1]));
			return;
		}
		context.sendBroadcast(intent);
	}
}
