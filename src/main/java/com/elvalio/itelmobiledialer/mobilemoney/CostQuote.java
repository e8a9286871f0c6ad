package com.elvalio.itelmobiledialer.mobilemoney;

/** The money server's answer to the cost inquiry, shown on the confirmation page. */
public final class CostQuote {
	String cost = "";
	String confirmationMessage = "";
}
