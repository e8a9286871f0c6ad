package com.elvalio.itelmobiledialer.mobilemoney;

/** The money server's answer to the cost inquiry, shown on the confirmation page. */
public final class CountryListCache {
	String cost = "";
	String confirmationMessage = "";
}
