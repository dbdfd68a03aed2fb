/*
 * Lets the user pick a staff member from a list fetched from the server and make them the service
 * contact. onCreate requests the staff list, and when the response resolves, each entry becomes a
 * Staff in the shared datas vector. Only then is the list view built, with an adapter over that
 * same vector. Tapping a row sends a PUT with that staff id, and on a resolved success the
 * listener gets the member's name and the dialog closes. When built as not cancelable, outside
 * touches and the Back key do not close it.
 */
package com.prinelia.agency.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prinelia.agency.R;
import com.prinelia.agency.utils.EKZClient;
import com.prinelia.agency.utils.OnResolveListener;
import com.prinelia.agency.utils.ResolveHelper;

import io.simi.graphics.ImageLoader;
import io.simi.listener.OnHttpResponseListener;
import io.simi.norm.HTTP;
import io.simi.utils.Unit;
import io.simi.widget.ImageRoundView;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetStaffDialog extends Dialog {

	private boolean cancelable = true;
	private OnStaffChangeListener mListener;
	private Context context;

	public interface OnStaffChangeListener {
		void onStaffChanged(String realName);
	}

	private Vector<Staff> datas = new Vector<Staff>();
	private AbsListView.LayoutParams params;

	public SetStaffDialog(Context context, boolean cancelable, OnStaffChangeListener listener) {
		super(context, R.style.HelperDialogTheme);
		this.cancelable = cancelable;
		this.mListener = listener;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(cancelable);
		setContentView(R.layout.dialog_change_staff);

		// Row size for list items: -1 is MATCH_PARENT width, and the height is 60dp converted to
		// pixels.
		params = new AbsListView.LayoutParams(-1, Unit.dp2px(getContext(), 60));

		// The list view is not set up here; it is built only after the staff request resolves
		// successfully.
		initDatas();
	}

	private void showDatas() {

		mListView = (ListView) findViewById(R.id.cityView);
		mListView.setAdapter(new StaffAdapter(datas));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// position is final so the callbacks can look up the same entry in datas after the
				// request returns.
				EKZClient.newTask(HTTP.PUT, EKZClient.URL.SET_STAFF, String.valueOf(datas.get(position).id), null, new OnHttpResponseListener() {
					@Override
					public void onSuccess(String data) {
						ResolveHelper.onResolve(data, new OnResolveListener() {
							@Override
							public void success(String json) {
								// mListener is called without a null check, so a listener must be
								// given to the constructor.
								mListener.onStaffChanged(datas.get(position).realName);
								dismiss();
							}
							@Override
							public void failed(String errorMsg) {

							}
							@Override
							public void error(String msg) {

							}
						});
					}

					@Override
					public void onFailure(Exception e) {

					}
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}
				});
			}
		});
	}

	//获取员工列表
	private void initDatas() {
		EKZClient.newTask(HTTP.GET, EKZClient.URL.STAFF_LIST, null, new OnHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String data) {
				ResolveHelper.onResolve(data, new OnResolveListener() {
					@Override
					public void success(String json) {
						try {
							JSONObject object = new JSONObject(json);
							JSONArray array = object.getJSONArray("list");

							// Clearing first means a repeated response replaces the list rather
							// than appending to it.
							datas.clear();
							int len = array.length();
							for (int i = 0; i < len; i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								datas.add(new Staff(jsonObject));
							}
							// Reached only when every item parsed. A JSONException on any item
							// skips showing the list and leaves datas holding only the items
							// before it.
							showDatas();
						} catch (JSONException e) {
							Log.v("====", e.toString());
						}
					}

					@Override
					public void failed(String errorMsg) {

					}
					@Override
					public void error(String msg) {

					}
				});
			}

			@Override
			public void onFailure(Exception e) {
				// A network failure only shows a message, and the list stays unbuilt.
				ResolveHelper.onError("请检查网络连接！");

			}

			@Override
			public void onFinish() {

			}
		});
	}

	ListView mListView;

	class StaffAdapter extends BaseAdapter {


		private Vector<Staff> staffs = new Vector<Staff>();

		public StaffAdapter(Vector<Staff> data) {
			// Shares the dialog's datas vector by reference, so the click handler and the adapter
			// index the same items.
			staffs = data;
		}

		@Override
		public int getCount() {
			return staffs.size();
		}

		@Override
		public Object getItem(int position) {
			return staffs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// A new row is inflated and its views are looked up once, then the holder is stored as
			// the tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_staff, null);
				holder = new ViewHolder();
				holder.mStaffGender = (TextView) convertView.findViewById(R.id.mStaffGender);
				holder.mStaffName = (TextView) convertView.findViewById(R.id.mStaffName);
				holder.mStaffPhone = (TextView) convertView.findViewById(R.id.mStaffPhone);
				holder.mStaffHead = (ImageRoundView) convertView.findViewById(R.id.mStaffHead);
				holder.mStaffStatus = (TextView) convertView.findViewById(R.id.mStaffStatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Staff staff = staffs.get(position);
			Log.v("staff.isService", "" + staff.isService);
			// Both branches set visibility, so a reused row never shows a stale current-service
			// label.
			if (staff.isService) {
				holder.mStaffStatus.setText("当前客服");
				holder.mStaffStatus.setVisibility(View.VISIBLE);
				holder.mStaffStatus.setTextColor(Color.parseColor("#FF6600"));
			} else {
				holder.mStaffStatus.setVisibility(View.INVISIBLE);
			}
			holder.mStaffGender.setText(staff.gender);
			holder.mStaffName.setText(staff.realName);
			holder.mStaffPhone.setText(staff.telPhone);

			final ViewHolder holdercopy = holder;
			// The completion callback sets the bitmap on this row's head view.
			ImageLoader.getInstance(context).loadBitmapByHttp(holder.mStaffHead, staff.telPhone, new ImageLoader.OnImageLoadListener() {
				@Override
				public void onImageLoadCompleted(View view, Bitmap bitmap, String url) {
					holdercopy.mStaffHead.setImageBitmap(bitmap);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView mStaffGender;
			private TextView mStaffName;
			private TextView mStaffPhone;
			private ImageRoundView mStaffHead;
			private TextView mStaffStatus;
		}
	}

	class Staff {
		public long id;
		public String serviceId;
		public String realName;
		public String gender;
		public String telPhone;
		public boolean isAdmin;
		public boolean isService;
		public boolean isLogicDel;

		/**
		 * Reads fields from one staff JSON object. A name given as the string "null" becomes
		 * empty, and gender 1 maps to 男 while any other value maps to 女. isService is true only
		 * when serviceId equals this staff's own id as text, for example id 15 with serviceId
		 * "15"; otherwise it keeps its default false.
		 */
		public Staff(JSONObject object) throws JSONException{
			id = object.getLong("id");
			serviceId = object.getString("serviceId");
			realName = object.getString("realName").equals("null") ? "" : object.getString("realName");
			gender = object.getInt("gender") == 1 ? "男" : "女";
			telPhone = object.getString("telPhone");
			isAdmin = object.getBoolean("isAdmin");
			isLogicDel = object.getBoolean("isLogicDel");
			if (TextUtils.isEmpty(serviceId)) {
				isService = false;
			}
			if (serviceId.equals(String.valueOf(id))) {
				isService = true;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// When not cancelable, Back is consumed and only shows a message, so the dialog stays
				// open. Other keys get the default handling.
				if (!cancelable) {
					ResolveHelper.onError("我们将依据你选择的城市推荐工作！");
					return true;
				}
		}
		return super.onKeyDown(keyCode, event);
	}
}
