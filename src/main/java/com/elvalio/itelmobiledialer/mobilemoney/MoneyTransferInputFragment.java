/*
 * Runs the transfer input form. onCreateView creates the backing lists and binds one ArrayAdapter
 * per spinner to them, so later refreshes only change those lists and notify the adapters.
 * onResume registers InputListReceiver and resets the form, and refreshCountries,
 * refreshTransactionTypes and showAccountTypes refill the dependent spinners. serviceTypeCodes and
 * accountTypeGroups are parallel: group i holds the account types for service code i.
 * saveTransferDetails writes the current choices into MoneyTransferActivity.transferDetails, which
 * the confirmation page then reads.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.ArrayList;

/**
 * Form for a transfer. Its spinners are filled from MoneyTransferActivity data and from
 * broadcasts, and the chosen values are copied into transferDetails for the confirmation page.
 */
public final class MoneyTransferInputFragment extends Fragment {
	private Spinner countrySpinner;
	Spinner transactionTypeSpinner;
	Spinner accountTypeSpinner;
	private Button submitButton;
	ArrayAdapter countryAdapter;
	ArrayAdapter transactionTypeAdapter;
	ArrayAdapter accountTypeAdapter;
	EditText transactionNumberField;
	EditText amountField;
	EditText notificationNumberField;

	private ArrayList countryItems;
	ArrayList transactionTypeItems;
	ArrayList accountTypeItems;
	ArrayList accountTypeCodes;
	ArrayList serviceTypeCodes;
	ArrayList accountTypeGroups;
	/**
	 * Reset to 0 on each resume; saveTransferDetails sends it as a string.
	 */
	int selectedCountryId = 0;
	private int selectedTransactionTypeIndex = 0;
	private int selectedAccountTypeIndex = 0;
	/**
	 * Reset to empty on each resume. saveTransferDetails copies transactionNumberValue and
	 * notificationNumberValue as they are, but reads the amount from amountField directly.
	 */
	String transactionNumberValue = "";
	String amountValue = "";
	String notificationNumberValue = "";
	/**
	 * Created together with the fragment, so the same instance is registered in onResume and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver inputListReceiver = new InputListReceiver(
			this);
	Handler handler;
	public static ProgressDialog progressDialog;

	/**
	 * Country names keep the order of countryList, so spinner position i is list entry i. The
	 * first entry is selected afterwards.
	 */
	final void refreshCountries() {
		countryItems.clear();
		for (int i = 0; i < MoneyTransferActivity.countryList.size(); i++) {
			countryItems.add(((CountryInfo) MoneyTransferActivity.countryList.get(i)).getName());
		}
		countryAdapter.notifyDataSetChanged();
		countrySpinner.setSelection(0);
	}

	/**
	 * Builds a new InputRequestTask bound to this fragment on each call.
	 */
	void startInputRequestTask() {
		new InputRequestTask(this).execute();
	}

	/**
	 * Refills the account-type spinner for one service type: the code's position in
	 * serviceTypeCodes picks the group at the same position in accountTypeGroups. Example: with
	 * serviceTypeCodes [A, B], service type B gives index 1, so the entries of group 1 become the
	 * items. An unknown code shows a toast and leaves both lists cleared.
	 */
	void showAccountTypes(String serviceType) {
		accountTypeItems.clear();
		accountTypeCodes.clear();
		// position of the service type, -1 when it is not in the list
		int index = -1;
		for (int i = 0; i < serviceTypeCodes.size(); i++) {
			if (((String) serviceTypeCodes.get(i)).equals(serviceType)) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			Toast.makeText(getActivity(), R.string.no_service_type_found,
					Toast.LENGTH_SHORT).show();
		} else {
			// When the group list or the chosen group is empty, the adapter is still notified, so
			// the spinner shows no items.
			if (accountTypeGroups != null && accountTypeGroups.size() > 0) {
				// The index comes from serviceTypeCodes, so accountTypeGroups needs at least as
				// many entries as serviceTypeCodes.
				ArrayList accountTypes = (ArrayList) accountTypeGroups.get(index);
				if (accountTypes.size() > 0) {
					for (int i = 0; i < accountTypes.size(); i++) {
						accountTypeItems.add(accountTypes.get(i));
					}
				}
			}
			accountTypeAdapter.notifyDataSetChanged();
			accountTypeSpinner.setSelection(0);
		}
	}

	/**
	 * Reads the spinners' current selections, so both spinners must have items. On an empty
	 * spinner getSelectedItem() returns null, and toString() would then throw.
	 */
	void saveTransferDetails() {
		MoneyTransferActivity.transferDetails.countryId = "" + selectedCountryId;
		MoneyTransferActivity.transferDetails.accountType = accountTypeSpinner.getSelectedItem().toString();
		MoneyTransferActivity.transferDetails.transactionType = transactionTypeSpinner.getSelectedItem().toString();
		MoneyTransferActivity.transferDetails.amount = amountField.getText().toString();
		MoneyTransferActivity.transferDetails.transactionNumber = transactionNumberValue;
		MoneyTransferActivity.transferDetails.notificationNumber = notificationNumberValue;
	}

	/**
	 * Rebuilds the transaction types from serviceTypeCodes and selects the first one. Account
	 * types are cleared because they depend on the chosen service type.
	 */
	void refreshTransactionTypes() {
		transactionTypeItems.clear();
		accountTypeItems.clear();
		accountTypeCodes.clear();
		if (serviceTypeCodes != null && serviceTypeCodes.size() > 0) {
			for (int i = 0; i < serviceTypeCodes.size(); i++) {
				transactionTypeItems.add(serviceTypeCodes.get(i));
			}
		}
		transactionTypeAdapter.notifyDataSetChanged();
		accountTypeAdapter.notifyDataSetChanged();
		transactionTypeSpinner.setSelection(0);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.money_transfer_input_layout,
				container, false);

		// The lists must exist before the adapters take them. Refreshes change these same objects,
		// so the adapters stay bound to them.
		countryItems = new ArrayList();
		transactionTypeItems = new ArrayList();
		accountTypeItems = new ArrayList();
		accountTypeCodes = new ArrayList();
		serviceTypeCodes = new ArrayList();
		accountTypeGroups = new ArrayList();

        transactionNumberField = (EditText) view.findViewById(R.id.transaction_number);
		amountField = (EditText) view.findViewById(R.id.amount);
		notificationNumberField = (EditText) view
				.findViewById(R.id.notification_number);

		countrySpinner = (Spinner) view.findViewById(R.id.country_name);
		countryAdapter = new ArrayAdapter(getActivity(),
				R.layout.simple_spinner_item, countryItems);
		countrySpinner.setAdapter(countryAdapter);

		transactionTypeSpinner = (Spinner) view
				.findViewById(R.id.transaction_type);
		transactionTypeAdapter = new ArrayAdapter(getActivity(),
				R.layout.simple_spinner_item, transactionTypeItems);
		transactionTypeSpinner.setAdapter(transactionTypeAdapter);

		accountTypeSpinner = (Spinner) view.findViewById(R.id.account_type);
		accountTypeAdapter = new ArrayAdapter(getActivity(),
				R.layout.simple_spinner_item, accountTypeItems);
		accountTypeSpinner.setAdapter(accountTypeAdapter);

		countrySpinner.setOnItemSelectedListener(new CountrySelectedListener(
				this));
		transactionTypeSpinner
				.setOnItemSelectedListener(new TransactionTypeSelectedListener(
						this));

		accountTypeSpinner
				.setOnItemSelectedListener(new AccountTypeSelectedListener(
						this));

		submitButton = (Button) view.findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new SendTransferClickListener(this));

        return view;
	}

	/**
	 * Registers inputListReceiver for the list and login broadcasts. onDestroy() unregisters it, so the two
	 * calls must stay paired. The action names must match the senders exactly.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		// A new Handler on each resume, bound to the UI thread.
		handler = new Handler();
		IntentFilter filter = new IntentFilter();
		filter.addAction("bank_list_action");
		filter.addAction("counrty_list_action");
		filter.addAction("login_success_action");
		getActivity().registerReceiver(inputListReceiver, filter);
		// Countries are refreshed and every form value is reset on each resume, so coming back to
		// this page starts with an empty form.
		refreshCountries();
		selectedCountryId = 0;
		selectedTransactionTypeIndex = 0;
		selectedAccountTypeIndex = 0;
		transactionNumberValue = "";
		amountValue = "";
		notificationNumberValue = "";
		transactionNumberField.setText(transactionNumberValue);
		amountField.setText(amountValue);
		notificationNumberField.setText(notificationNumberValue);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(inputListReceiver);
	}
}
