/*
 * Each request is built as pipe-separated fields led by a command word and written as one UTF-8
 * line to the session socket; nothing is read here. Every request carries the user name and
 * password right after the command.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The requests to the money server, one line each (protocol at the top of stubserver.MoneyServer).
 * The answers come back through MobileMoneySession's reader.
 */
final class MoneyTransferApi {

	static void requestLogin(Socket connection, String userName, String password) {
		send(connection, "LOGIN", userName, password);
	}

	static void requestCountryList(Socket connection, String userName, String password) {
		send(connection, "COUNTRIES", userName, password);
	}

	/** The transaction types of a country, each with its account types. */
	static void requestTypes(Socket connection, String userName, String password, String countryId) {
		send(connection, "TYPES", userName, password, countryId);
	}

	/**
	 * The fields go in a fixed positional order: command, credentials, country, transaction type,
	 * account type, transaction number, amount, notification number.
	 */
	static void requestCost(Socket connection, String userName, String password, TransferDetails details) {
		send(connection, "COST", userName, password, details.countryId, details.transactionType, details.accountType,
				details.transactionNumber, details.amount, details.notificationNumber);
	}

	/**
	 * Sends the same fields in the same order as requestCost, under the SEND command.
	 */
	static void requestTransfer(Socket connection, String userName, String password, TransferDetails details) {
		send(connection, "SEND", userName, password, details.countryId, details.transactionType, details.accountType,
				details.transactionNumber, details.amount, details.notificationNumber);
	}

	/** ids are transaction ids. */
	static void requestTransferStatus(Socket connection, String[] ids, String userName, String password) {
		// The ids are joined with commas into a single field, for example {"7","9"} gives
		// STATUS|user|pass|7,9.
		send(connection, "STATUS", userName, password, String.join(",", ids));
	}

	static void requestTransferLog(Socket connection, String userName, String password) {
		send(connection, "LOG", userName, password);
	}

	private static void send(Socket connection, String... fields) {
		try {
			OutputStream out = connection.getOutputStream();
			// No field may contain '|' or a newline, since nothing is escaped and either would
			// shift the fields or split the request.
			out.write((String.join("|", fields) + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			try {
				// After a write failure the socket is closed, so isConnected turns false and the
				// next task reconnects; the reader's readLine also ends.
				connection.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}
}
