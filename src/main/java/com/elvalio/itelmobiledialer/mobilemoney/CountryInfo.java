package com.elvalio.itelmobiledialer.mobilemoney;

/** A country the money server sends to. */
final class CountryInfo {
	private final int id;
	private final String name;

	CountryInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	int getId() {
		return id;
	}

	String getName() {
		return name;
	}
}
