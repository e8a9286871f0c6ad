package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of a contact's numbers. "ListOfNumbers" holds "PhoneList": the contact's name, then its
 * numbers. Checking a number returns it as "NumberPicked" with the request's "Action" as
 * "Return Action".
 */
public final class ConfirmDialogue extends Activity {

    final List<Boolean> checkedStates = new ArrayList<Boolean>();
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialogue);
        action = getIntent().getStringExtra("Action");
        List list = (List) getIntent().getBundleExtra("ListOfNumbers").getSerializable("PhoneList");
        ((TextView) findViewById(R.id.confirm_title)).setText((String) list.get(0));
        ((ListView) findViewById(R.id.number_list)).setAdapter(new NumberListAdapter(this, this, list.subList(1, list.size())));
    }

    final void numberPicked(String number) {
        Intent result = new Intent();
        result.putExtra("Return Action", action);
        result.putExtra("NumberPicked", number);
        setResult(RESULT_OK, result);
        finish();
    }
}
