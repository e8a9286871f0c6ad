/*
 * Shows the members of one chat group in a dialog. newInstance packs the member numbers, group
 * name and group id into the arguments. onCreate unpacks them, asks ContactDatabase whether
 * members may be removed and starts the loader; onCreateView then builds the list, its
 * GroupMembersAdapter and the ImageLoader for member pictures. The GroupMembersLoader cursor
 * reaches the adapter in onLoadFinished, and onLoaderReset detaches it. The static helpers open
 * the system contact editor or send local broadcasts to the dialer screen, using the given
 * fragment for its activity. onResume, onPause and onDestroy drive the image loader's pause and
 * cache lifecycle.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.database.Cursor;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class ImsGroupMembersFragment extends android.support.v4.app.DialogFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks {
   // numbers whose picture is loaded again on the next bind
   static HashSet imageRefreshNumbers = new HashSet();
   private GroupMembersAdapter adapter;
   /**
    * Created in onCreateView, so it is null until then; the adapter calls loadImage on it for
    * every bind.
    */
   ImageLoader imageLoader;
   /**
    * The adapter reads this on every bind to decide whether the remove button may show.
    */
   boolean canRemoveMembers;
   /**
    * A resizable copy of the numbers argument; a size of 1 hides the group label.
    */
   ArrayList numbers;
   ContactDatabase dbHelper;
   private String groupName;
   String groupId;
   private Bitmap placeholderBitmap;

   /**
    * onCreate reads these three keys back, so the key strings must match there.
    */
   public static ImsGroupMembersFragment newInstance(String[] numbersArray, String groupname, String groupid) {
      ImsGroupMembersFragment fragment = new ImsGroupMembersFragment();
      Bundle args = new Bundle();
      args.putStringArray("numbersArray", numbersArray);
      args.putString("groupname", groupname);
      args.putString("groupid", groupid);
      fragment.setArguments(args);
      return fragment;
   }

   // Opens the system screen for adding the number to the contacts
   static void addToContacts(ImsGroupMembersFragment fragment, String number) {
      // Versions newer than ECLAIR_MR1 (API 7) use insert-or-edit with a contact item type and a
      // "phone" extra; older ones use the legacy People insert with a "number" extra.
      if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
         Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
         intent.setType("vnd.android.cursor.item/contact");
         intent.putExtra("phone", number);
         fragment.startActivity(intent);
      } else {
         Intent intent = new Intent("android.intent.action.INSERT");
         intent.setData(Contacts.People.CONTENT_URI);
         intent.putExtra("number", number);
         fragment.startActivity(intent);
      }
   }

   /**
    * Both overloads broadcast the same action through LocalBroadcastManager, so only receivers in
    * this process get it; this one puts a single string under key, the other a two-element string
    * array.
    */
   static void sendDialerIntent(ImsGroupMembersFragment fragment, String key, String value) {
      Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
      intent.putExtra(key, value);
      android.support.v4.content.LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
   }

   static void sendDialerIntent(ImsGroupMembersFragment fragment, String key, String first, String second) {
      Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
      intent.putExtra(key, new String[]{first, second});
      android.support.v4.content.LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
   }

   public static void refreshImage(String number) {
      // A set keeps one entry per number, so marking a number twice still forces only one reload.
      imageRefreshNumbers.add(number);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Uses numbers, groupName and placeholderBitmap, which onCreate fills in, so this must not
      // run before it.
      View v = inflater.inflate(R.layout.ims_group_members_dialog_fragment, container, false);
      TextView groupLabel = (TextView)v.findViewById(R.id.textViewGroupname);
      groupLabel.setText(this.groupName);
      if(this.numbers.size() == 1) {
         groupLabel.setVisibility(View.GONE);
      }

      ListView contactsListView = (ListView)v.findViewById(R.id.listViewContacts);
      this.adapter = new GroupMembersAdapter(this);
      contactsListView.setAdapter(this.adapter);
      contactsListView.setOnScrollListener(new GroupMembersScrollListener(this));
      // The thumbnails use the "propicthumbs" cache, and the placeholder shows until each picture
      // arrives.
      ImageCacheParams cacheParams = new ImageCacheParams(this.getActivity(), "propicthumbs");
      this.imageLoader = new ImageLoader(this.getActivity());
      this.imageLoader.setLoadingImage(this.placeholderBitmap);
      this.imageLoader.addImageCache(this.getFragmentManager(), cacheParams);
      this.imageLoader.init();
      return v;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setStyle(android.support.v4.app.DialogFragment.STYLE_NO_TITLE, 0);
      this.setCancelable(true);
      this.dbHelper = ContactDatabase.getInstance(this.getActivity());
      String[] strNumbers = this.getArguments().getStringArray("numbersArray");
      // Arrays.asList alone gives a fixed-size list, hence the copy; a missing numbersArray
      // argument makes asList throw.
      this.numbers = new ArrayList(Arrays.asList(strNumbers));
      this.groupName = this.getArguments().getString("groupname");
      this.groupId = this.getArguments().getString("groupid");
      // Both lookups must return exactly 1; any other value from either one leaves removal off.
      this.canRemoveMembers = ContactDatabase.getInstance(this.getActivity()).getGroupActiveState(this.groupId) == 1 && ContactDatabase.getInstance(this.getActivity()).getGroupAdminState(this.groupId) == 1;
      // Decoded once here and handed to the image loader as its loading image in onCreateView.
      this.placeholderBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pic_phonebook_no_image);
      // Loader id 0 is the only one used; onCreateLoader ignores the id.
      this.getLoaderManager().initLoader(0, null, this);
   }

   @Override
   public final void onLoaderReset(android.support.v4.content.Loader loader) {
      // Drops the adapter's reference to the cursor so no row reads it after the loader releases
      // it.
      this.adapter.swapCursor(null);
   }

   @Override
   public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
      Cursor cursor = (Cursor)data;
      // swapCursor, unlike changeCursor, does not close the previous cursor, which stays the
      // loader's to manage.
      this.adapter.swapCursor(cursor);
   }

   @Override
   public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
      // Each call builds a new loader tied to this fragment, whatever id is asked for.
      GroupMembersLoader loader = new GroupMembersLoader(this, this.getActivity());
      return loader;
   }

   @Override
   public final void onResume() {
      super.onResume();
      // Rebinds visible rows so numbers marked in the meantime reload their pictures.
      this.adapter.notifyDataSetChanged();
      this.imageLoader.setPaused(false);
   }

   @Override
   public final void onPause() {
      super.onPause();
      this.imageLoader.setExitTasksEarly(false);
      // Image loading stays paused until onResume unpauses it.
      this.imageLoader.setPaused(true);
      this.imageLoader.flushCache();
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Closes the cache added to the loader in onCreateView.
      this.imageLoader.closeCache();
   }
}
