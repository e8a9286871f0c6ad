/*
 * Builds the confirmation page for a money transfer from the static transferDetails and costQuote
 * held by MoneyTransferActivity, so both must be filled before this view is created. The confirm
 * and back buttons get listeners that receive this fragment. A password dialog is built up front
 * so that PasswordConfirmClickListener can read passwordField and dismiss passwordDialog. The
 * handler, the context and the static progressDialog are shared with that listener and with
 * ProcessingTimeoutRunnable.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

public final class MoneyTransferConfirmationFragment extends Fragment {
	Dialog passwordDialog;
	private Button confirmButton, backButton;
	private Button okButton;
	private TextView countryNameView, costView, transactionTypeView,
			accountTypeView, transactionNumberView, amountView,
			notificationNumberView, confirmationMessageView;
	EditText passwordField;
	Context context;
	Handler handler;
	/**
	 * Static so ProcessingTimeoutRunnable can reach it through the class; each confirmed password
	 * assigns a new dialog here.
	 */
	public static ProgressDialog progressDialog;

	/**
	 * Compares the code with each country's id turned into a string and returns the first match's
	 * name. An unknown or null code returns an empty string. Example: code "5" matches a
	 * CountryInfo whose getId() is 5.
	 */
	private static String findNameByCode(String code) {
		for (int i = 0; i < MoneyTransferActivity.countryList.size(); i++) {
			if ((((CountryInfo) MoneyTransferActivity.countryList.get(i)).getId() + "")
					.equals(code)) {
				return ((CountryInfo) MoneyTransferActivity.countryList.get(i)).getName();
			}
		}
		return "";
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.money_transfer_confirmation_page_layout, container,
				false);

		// Created in onCreateView, which runs on the UI thread, so runnables posted to it later
		// run on that thread.
		handler = new Handler();

		countryNameView = (TextView) view.findViewById(R.id.country_name);
		confirmationMessageView = (TextView) view
				.findViewById(R.id.money_transfer_confirmation_message_holder);
		transactionTypeView = (TextView) view
				.findViewById(R.id.transaction_type);
		accountTypeView = (TextView) view.findViewById(R.id.account_type);
		transactionNumberView = (TextView) view
				.findViewById(R.id.transaction_number);
		amountView = (TextView) view.findViewById(R.id.amount);
		costView = (TextView) view.findViewById(R.id.cost);
		notificationNumberView = (TextView) view
				.findViewById(R.id.notification_number);

		confirmButton = (Button) view.findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		backButton = (Button) view.findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackClickListener(this));

		// Built here but not shown; its password field and OK button are looked up through the
		// dialog, not through the page view.
		passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
		View layout = getActivity().getLayoutInflater().inflate(
				R.layout.money_transfer_password_verfication_layout, null);
		passwordDialog.setContentView(layout);

		passwordField = (EditText) passwordDialog
				.findViewById(R.id.confirmation_password);

		okButton = (Button) passwordDialog.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new PasswordConfirmClickListener(this));

		transactionTypeView
				.setText(MoneyTransferActivity.transferDetails.transactionType);

		accountTypeView
				.setText(MoneyTransferActivity.transferDetails.accountType);

		transactionNumberView
				.setText(MoneyTransferActivity.transferDetails.transactionNumber);

		amountView
				.setText(MoneyTransferActivity.transferDetails.amount);
		costView.setText(MoneyTransferActivity.costQuote.cost);
		notificationNumberView
				.setText(MoneyTransferActivity.transferDetails.notificationNumber);

		confirmationMessageView
				.setText(MoneyTransferActivity.costQuote.confirmationMessage);
		countryNameView.setText(findNameByCode(MoneyTransferActivity.transferDetails.countryId));
		// Kept so that ProcessingTimeoutRunnable can show its toast through this context.
		context = getActivity();
		return view;
	}
}
