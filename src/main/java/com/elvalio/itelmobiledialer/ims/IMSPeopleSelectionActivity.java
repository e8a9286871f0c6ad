/*
 * Lists contacts from ContactDatabase with check boxes and returns the chosen numbers to the
 * caller. onCreate reads the caller's extras, sets up an ImageLoader with a thumbnail cache for
 * contact pictures and gives the adapter its cursor. onClick builds the result from the adapter's
 * selection and finishes. onDestroy closes the image cache and swaps the adapter's cursor for
 * null.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.HashSet;

/**
 * Picks IM contacts (all of them, or the "numbers" given) with their presence, pictures and unread
 * counts, and a group name when "showgroupname" is set. Done returns "selectednumbers" and
 * "groupname"; cancel returns RESULT_CANCELED.
 */
public final class IMSPeopleSelectionActivity extends FragmentActivity {
    // numbers whose picture is loaded again on their next bind
    static HashSet imageRefreshNumbers = new HashSet();
    /**
     * Created in onCreate, then given its placeholder picture and its cache, and only then
     * initialised; onDestroy closes that cache.
     */
    ImageLoader imageLoader;
    private ContactSelectionAdapter adapter;
    private EditText groupNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        groupNameText = (EditText) findViewById(R.id.group_name);
        // Without the extra the field stays gone, but its text is still put in the result as
        // groupname.
        groupNameText.setVisibility(getIntent().getBooleanExtra("showgroupname", false) ? View.VISIBLE : View.GONE);
        imageLoader = new ImageLoader(this);
        imageLoader.setLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
        imageLoader.addImageCache(getSupportFragmentManager(), new ImageCacheParams(this, "propicthumbs"));
        imageLoader.init();
        adapter = new ContactSelectionAdapter(this);
        // getStringArrayExtra yields null when the caller set no "numbers" extra, and that null
        // goes straight to getContacts. RemovePeopleClickListener passes a group's members here.
        adapter.swapCursor(ContactDatabase.getInstance(this).getContacts(getIntent().getStringArrayExtra("numbers")));
        ((ListView) findViewById(R.id.contact_list)).setAdapter(adapter);
    }

    public void onClick(View view) {
        // Only the done button returns data; every other id takes the else branch. Both branches
        // finish the activity.
        if (view.getId() == R.id.done_button) {
            Intent result = new Intent();
            result.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
            result.putExtra("groupname", groupNameText.getText().toString());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageLoader.closeCache();
        adapter.changeCursor(null);
    }
}
