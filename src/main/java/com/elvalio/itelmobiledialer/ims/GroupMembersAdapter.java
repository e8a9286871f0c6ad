/*
 * Binds each row of a cursor of group members to a row view showing the member's name or number,
 * presence icon and note, picture and call, video, add and remove buttons. The cursor arrives
 * through swapCursor calls from ImsGroupMembersFragment's loader callbacks. While binding, the
 * adapter reads the fragment's imageLoader, its canRemoveMembers flag and the static
 * imageRefreshNumbers set. newView builds a GroupMemberViewHolder once per inflated row and stores
 * it as the view's tag. bindView also runs for recycled views, so it resets the text, image,
 * visibility and click listener of every view, leaving nothing from an earlier member on a reused
 * row.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.EmojiList;
import com.elvalio.itelmobiledialer.video.VideoCapability;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

final class GroupMembersAdapter extends android.support.v4.widget.CursorAdapter {
   final ImsGroupMembersFragment fragment;

   public GroupMembersAdapter(ImsGroupMembersFragment fragment) {
      // Starts with no cursor; the fragment's onLoadFinished supplies one later through
      // swapCursor.
      super(fragment.getActivity(), null, false);
      this.fragment = fragment;
   }

   @Override
   public final View newView(Context context, Cursor cursor, ViewGroup parent) {
      // The parent is passed for layout parameters but attachToRoot is false, because the list
      // attaches the returned row itself.
      View view = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.ims_group_members_options_row, parent, false);
      GroupMemberViewHolder holder = new GroupMemberViewHolder();
      holder.contactName = (TextView)view.findViewById(R.id.textViewContactName);
      holder.state = (ImageView)view.findViewById(R.id.state);
      holder.contactStatus = (TextView)view.findViewById(R.id.textViewContactStatus);
      holder.contactImage = (ImageView)view.findViewById(R.id.imageViewContactImage);
      holder.callButton = (ImageButton)view.findViewById(R.id.imageButtonCall);
      holder.videoCallButton = (ImageButton)view.findViewById(R.id.imageButtonVideoCall);
      holder.addToContactButton = (ImageButton)view.findViewById(R.id.imageButtonAddToContact);
      holder.removeButton = (ImageButton)view.findViewById(R.id.imageButtonRemove);
      view.setTag(holder);
      return view;
   }

   @Override
   public final void bindView(View view, Context context, Cursor cursor) {
      GroupMemberViewHolder holder = (GroupMemberViewHolder)view.getTag();
      // The cursor from the loader must have the columns number, name, presencestate and
      // presencenote, since they are looked up by name.
      String number = cursor.getString(cursor.getColumnIndex("number"));
      String contactName = cursor.getString(cursor.getColumnIndex("name"));
      int presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
      String presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));
      // A name is shown only when it is non-empty and differs from the number. For example, name
      // "12345" with number "12345" counts as unknown, so the number shows and adding to contacts
      // is offered.
      if(contactName != null && !contactName.equals("") && !contactName.equals(number)) {
         holder.contactName.setText(contactName);
         holder.addToContactButton.setVisibility(View.GONE);
      } else {
         holder.contactName.setText(number);
         holder.addToContactButton.setVisibility(View.VISIBLE);
      }

      holder.contactStatus.setText(EmojiList.parseEmoticons(context, presenceNote));
      // Presence codes: 1 is online, 3 away and 2 busy; any other value, 0 included, shows
      // offline.
      if(presenceState == 1) {
         holder.state.setImageResource(android.R.drawable.presence_online);
      } else if(presenceState == 3) {
         holder.state.setImageResource(android.R.drawable.presence_away);
      } else if(presenceState == 2) {
         holder.state.setImageResource(android.R.drawable.presence_busy);
      } else {
         holder.state.setImageResource(android.R.drawable.presence_offline);
      }

      // A number in imageRefreshNumbers is passed true once and then removed, so later binds pass false.
      if(ImsGroupMembersFragment.imageRefreshNumbers.contains(number)) {
         this.fragment.imageLoader.loadImage(number, holder.contactImage, true);
         ImsGroupMembersFragment.imageRefreshNumbers.remove(number);
      } else {
         this.fragment.imageLoader.loadImage(number, holder.contactImage, false);
      }

      // Video calls are offered only when both the device capability check and the SIPProvider
      // VIDEO flag are true.
      if(VideoCapability.isSupported() && SIPProvider.getInstance().VIDEO) {
         holder.videoCallButton.setVisibility(View.VISIBLE);
      } else {
         holder.videoCallButton.setVisibility(View.GONE);
      }
      // The button's column holds its word too, shown and hidden with it.
      ((View)holder.videoCallButton.getParent()).setVisibility(holder.videoCallButton.getVisibility());

      // getCount is the size of the whole cursor, so in a one-member group every row hides its
      // remove button.
      if(cursor.getCount() == 1) {
         holder.removeButton.setVisibility(View.GONE);
      } else {
         holder.removeButton.setVisibility(View.VISIBLE);
      }

      // New listeners are set on every bind because a recycled row may now show a different
      // number.
      holder.callButton.setOnClickListener(new CallButtonListener(this, number));
      holder.videoCallButton.setOnClickListener(new VideoCallButtonListener(this, number));
      holder.addToContactButton.setOnClickListener(new AddContactButtonListener(this, number));
      // This check runs after the count check and overrides it, so without removal rights the
      // button stays hidden even in a large group.
      if(!this.fragment.canRemoveMembers) {
         holder.removeButton.setVisibility(View.GONE);
      }

      holder.removeButton.setOnClickListener(new RemoveMemberButtonListener(this, number));
   }
}
