/*
 * Opens the conversation layout and titles the screen with the intent's "title" extra, which is
 * null when that extra is missing.
 */
package com.prinelia.agency.activity;

import android.os.Bundle;

import com.prinelia.agency.R;
import com.prinelia.agency.utils.BaseActivity;

public class ConversationActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        setTitle(getIntent().getStringExtra("title"));
    }
}
