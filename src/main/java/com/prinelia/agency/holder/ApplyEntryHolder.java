/*
 * Caches the child views of one application-list row so binding code can fill them through public
 * fields instead of searching the view tree on each bind. Every lookup happens once, in the
 * constructor, against the inflated item view.
 */
package com.prinelia.agency.holder;

import android.view.View;
import android.widget.TextView;

import com.prinelia.agency.R;

import io.simi.widget.ImageRoundView;
import io.simi.widget.RecyclerView;

public class ApplyEntryHolder extends RecyclerView.ViewHolder {

	public  ImageRoundView applyLogo;
	public  TextView applyCompanyName;
	public  TextView applyTimeHour;
	public  TextView applyTimeMin;
	public  TextView applyNickName;
	public  TextView applyGender;
	public  TextView applyPhone;
	public  TextView applyReply;
	public  TextView applyStatus;
	public TextView applyRemark;

	public ApplyEntryHolder(View itemView) {
		super(itemView);
		// Each cast assumes the view type used in the layout, so a mismatch throws
		// ClassCastException here. An id that is absent from the layout leaves its field null.
		applyLogo = (ImageRoundView) itemView.findViewById(R.id.item_apply_logo);
		applyCompanyName = (TextView) itemView.findViewById(R.id.item_apply_companyName);
		applyTimeHour = (TextView) itemView.findViewById(R.id.item_apply_time_hour);
		applyTimeMin = (TextView) itemView.findViewById(R.id.item_apply_time_min);
		applyNickName = (TextView) itemView.findViewById(R.id.item_apply_nickName);
		applyGender = (TextView) itemView.findViewById(R.id.item_apply_gender);
		applyPhone = (TextView) itemView.findViewById(R.id.item_apply_phone);
		applyReply = (TextView) itemView.findViewById(R.id.item_apply_reply);
		applyStatus = (TextView) itemView.findViewById(R.id.item_apply_status);
          // Unlike ApplyHolder, this row also carries status and remark views.
          applyRemark = (TextView) itemView.findViewById(R.id.item_apply_remark);

	}
}
