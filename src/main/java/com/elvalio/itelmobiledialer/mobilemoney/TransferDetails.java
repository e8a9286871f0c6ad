package com.elvalio.itelmobiledialer.mobilemoney;

/** The transfer the input page filled in, for the cost inquiry, the confirmation page and the transfer. */
public final class TransferDetails {
	String countryId = "";
	String transactionType = "";
	String accountType = "";
	String transactionNumber = "";
	String amount = "";
	String notificationNumber = "";
}
