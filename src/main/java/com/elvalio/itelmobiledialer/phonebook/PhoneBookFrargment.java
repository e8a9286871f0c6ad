/*
 * Builds the phone book screen as a ViewPager of favourites, an optional subscribed-numbers page
 * and contacts, with three tab labels that jump to pages. The page list depends on SIPProvider's
 * IM flag. With it, the order is favourites, subscribed, contacts. Without it, the subscribed tab
 * is hidden and contacts moves to position 1, so contacts is reached as the last page through
 * getCount() - 1. onDetailsTabRequested lets a details pane ask the matching page to refresh its
 * data.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.ArrayList;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener,
		PhoneBookTabListener {
	View rootView;
	private ViewPager viewPager;
	private PhoneBookPagerAdapter pagerAdapter;

	TextView allTab, subscribedNumbersTab, favouritesTab;
	private ContactsFragment contactsFragment;

	private SubscribedNumbersFragment subscribedNumbersFragment;

	private FavouritesFragment favouritesFragment;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.phonebook_main, container, false);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		favouritesFragment = new FavouritesFragment();
		contactsFragment = new ContactsFragment();

		allTab = (TextView) rootView.findViewById(R.id.all_tab);

		subscribedNumbersTab = (TextView) rootView
				.findViewById(R.id.subscribed_numbers_tab);
		favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);

		fragments.add(favouritesFragment);

		if (SIPProvider.getInstance().IM) {
			subscribedNumbersFragment = new SubscribedNumbersFragment();
			fragments.add(subscribedNumbersFragment);
		} else {
			subscribedNumbersTab.setVisibility(View.GONE);
		}

		fragments.add(contactsFragment);
		pagerAdapter = new PhoneBookPagerAdapter(this, fragments);

		viewPager.setAdapter(pagerAdapter);

		// Opens on contacts, the last page: index 2 with IM, index 1 without.
		viewPager.setCurrentItem(pagerAdapter.getCount() - 1);

		allTab.setOnClickListener(this);
		subscribedNumbersTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);

		// With a limit of two pages on each side and at most three pages, every page stays alive
		// while swiping.
		viewPager.setOffscreenPageLimit(2);

		// The all tab (contacts, the last page) starts highlighted.
		allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		allTab.setTextColor(getResources().getColor(R.color.white));
		viewPager.setOnPageChangeListener(new PageChangeListener(this));

		return rootView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onDetailsTabRequested(int fragmentID) {
		ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);

		if (showDetailsFragment != null) {

			// fragmentID 1 refreshes the last page as contacts, and 2 refreshes the page at
			// position 0 as favourites. Nothing happens when there is no details pane.
			if (fragmentID == 1) {
				Log.d("PhoneBookLog", "From Contact View");
				// The cast holds because contacts was added to the page list last.
				ContactsFragment cf = (ContactsFragment) pagerAdapter.instantiateItem(
						viewPager, pagerAdapter.getCount() - 1);
				cf.refreshContacts();

			} else if (fragmentID == 2) {
				Log.d("PhoneBookLog", "From Show Fav");
				FavouritesFragment cf = (FavouritesFragment) pagerAdapter.instantiateItem(
						viewPager, 0);
				cf.refreshFavourites();

			}

		}

	}

	@Override
	public void onClick(View v) {

		Log.v("Tab id", "" + v.getId());
		// Maps each tab to its page; clicks from any other view id do nothing.
		switch (v.getId()) {

		case R.id.all_tab:

			viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
			break;
		case R.id.subscribed_numbers_tab:
			// Position 1 is the subscribed page only with IM; without IM this tab is hidden.
			viewPager.setCurrentItem(1);
			break;
		case R.id.favourites_tab:
			viewPager.setCurrentItem(0);
			break;

		}

	}
}
