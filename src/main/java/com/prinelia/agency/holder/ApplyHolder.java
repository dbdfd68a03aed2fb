/*
 * Holds the child views of an application row in a variant that has an item_apply_sure view in
 * place of ApplyEntryHolder's status and remark views. Views are found once in the constructor and
 * exposed as public fields for binding code.
 */
package com.prinelia.agency.holder;

import android.view.View;
import android.widget.TextView;

import com.prinelia.agency.R;

import io.simi.widget.ImageRoundView;
import io.simi.widget.RecyclerView;

public class ApplyHolder extends RecyclerView.ViewHolder {
	public  ImageRoundView applyLogo;
	public  TextView applyCompanyName;
	public  TextView applyTimeHour;
	public  TextView applyTimeMin;
	public  TextView applyNickName;
	public  TextView applyGender;
	public  TextView applyPhone;
	public  TextView applyReply;
	public  TextView applySure;
	public ApplyHolder(View itemView) {
		super(itemView);
		// Uses the same ids as ApplyEntryHolder for the shared views. Any id missing from the
		// inflated layout yields a null field rather than an error.
		applyLogo = (ImageRoundView) itemView.findViewById(R.id.item_apply_logo);
		applyCompanyName = (TextView) itemView.findViewById(R.id.item_apply_companyName);
		applyTimeHour = (TextView) itemView.findViewById(R.id.item_apply_time_hour);
		applyTimeMin = (TextView) itemView.findViewById(R.id.item_apply_time_min);
		applyNickName = (TextView) itemView.findViewById(R.id.item_apply_nickName);
		applyGender = (TextView) itemView.findViewById(R.id.item_apply_gender);
		applyPhone = (TextView) itemView.findViewById(R.id.item_apply_phone);
		applyReply = (TextView) itemView.findViewById(R.id.item_apply_reply);
		applySure = (TextView) itemView.findViewById(R.id.item_apply_sure);
	}
}
