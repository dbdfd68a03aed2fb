/*
 * Shows the real-name status of the Member in the "member" intent extra: if either its real name
 * or ID number is empty only the hint is shown, otherwise the name and number are shown and the
 * hint is hidden.
 */
package com.prinelia.agency.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinelia.agency.R;
import com.prinelia.agency.model.Member;
import com.prinelia.agency.utils.BaseActivity;

public class IDCardActivity extends BaseActivity {

	private TextView idcardName, idcardCode, idcardHint;
	private Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idcard);
		idcardName = (TextView) findViewById(R.id.idcardName);
		idcardCode = (TextView) findViewById(R.id.idcardCode);
		idcardHint = (TextView) findViewById(R.id.idcardHint);

		setTitle("实名认证");

		member = (Member) getIntent().getSerializableExtra("member");

		// Both values must be non-empty for them to be shown; one empty value is enough to show
		// only the hint.
		if (member.getRealCode().length() < 1 || member.getRealName().length() < 1) {
			idcardHint.setVisibility(View.VISIBLE);
			idcardName.setVisibility(View.GONE);
			idcardCode.setVisibility(View.GONE);
		} else {
			idcardHint.setVisibility(View.GONE);
			idcardName.setVisibility(View.VISIBLE);
			idcardCode.setVisibility(View.VISIBLE);
			idcardName.setText(member.getRealName());
			idcardCode.setText(member.getRealCode());
		}
	}

}
