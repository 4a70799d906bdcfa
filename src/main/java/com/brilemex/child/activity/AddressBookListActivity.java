/*
 * Lets the user pick contacts and send them an SMS invitation carrying the invite code passed in
 * the intent extra "code". onCreate reads contacts from the device contacts provider, and only
 * when none qualify does it fall back to the SIM card provider. It then sorts them by pinyin on a
 * worker thread and hands the sorted list to the adapter through a main-thread Handler. The
 * adapter reports checked entries back through CheckedListListener, and the header button joins
 * their numbers into one smsto: URI.
 */
package com.brilemex.child.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.entity.AddressBookEntity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.HanyuUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机通讯录
 */
public class AddressBookListActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.AddressBookListActivity";
	
	private Context mContext;
	
	private PullToRefreshListView mListView;
	private AddressBookListAdapter mAdapter;
	private Handler mHandler;
	/**
	 * Filled on the main thread by the two loaders, then sorted in place on the worker thread
	 * before the handler passes it to the adapter.
	 */
	private List<AddressBookEntity> mList;
	/**
	 * Stays null until the first checkbox click reports back; onClick treats null and empty alike
	 * as nothing selected.
	 */
	private List<AddressBookEntity> mCheckedEntityList;
	/**
	 * 未获取到通讯录的提示信息
	 */
	private TextView mTipTv;
	/**
	 * 邀请码
	 */
	private String mInviteCode;
	
	/**
	 * Column order must match the *_INDEX constants below, because the phone loader reads columns
	 * by these fixed positions. The SIM loader instead looks columns up by name.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID 
	};
	
	/**联系人名称**/  
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;  
  
    /**电话号码**/  
    private static final int PHONES_NUMBER_INDEX = 1;  
  
    /**头像ID**/  
    private static final int PHONES_PHOTO_ID_INDEX = 2;  
  
    /**联系人的ID**/  
    private static final int PHONES_CONTACT_ID_INDEX = 3; 
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_address_book_list;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		setHeaderTitle(R.string.address_book_list_invite);
		setHeaderRightButton(R.string.invite, 0, this);
		
		// May be null when the extra is absent; it is passed to the adapter and formatted into the
		// SMS body.
		mInviteCode = getIntent().getStringExtra("code");
		
		mListView = (PullToRefreshListView)findViewById(R.id.address_book_list_listview);
		// Pull-to-refresh is turned off, so the widget acts as a plain list.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mTipTv = (TextView)findViewById(R.id.address_book_list_tips);
		
		mAdapter = new AddressBookListAdapter(mContext, mInviteCode);
		mListView.setAdapter(mAdapter);
		
		mList = new ArrayList<AddressBookEntity>();
		addPhoneContactsList();
		// Rows lacking a name or number are skipped, so the count can be zero even when the
		// provider returned rows; that also triggers the SIM fallback.
		if(mList.size() == 0){// 手机通讯录没有检测出来，到sim卡中去找找
			addSIMContactsList();
		}
		
		// created before the worker task is posted, which uses it when sorting is done
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread, since the Handler was built on it with the default
				// constructor and so uses that thread's looper.
				mAdapter.addData(mList);
				dismissLoadingProgress();
			}
		};
		
		// With nothing loaded, only the tip is shown and no sort or progress dialog starts.
		if(mList.size() == 0){
			mTipTv.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		else{
			mTipTv.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			showCancelableLoadingProgress();
			// Sorting is posted off the UI thread because each comparison converts both names to
			// pinyin.
			MyHandlerThread.getWorkerHandler().post(new Runnable() {
				@Override
				public void run() {
					Collections.sort(mList, new MyComparator());
					mHandler.sendEmptyMessage(0);
				}
			});
		}
		
		mAdapter.setListener(new CheckedListListener() {
			@Override
			public void updateCheckedList(List<AddressBookEntity> list) {
				if(list != null){
					// Keeps a copy rather than the adapter's own list, which the adapter goes on
					// changing with later clicks.
					mCheckedEntityList = new ArrayList<AddressBookEntity>();
					mCheckedEntityList.addAll(list);
				}
			}
		});
	}
	
	/**
	 * 从手机通讯录中获取联系人
	 */
	private void addPhoneContactsList(){
		if(mList == null)
			mList = new ArrayList<AddressBookEntity>();
		try{
			ContentResolver resolver = mContext.getContentResolver();   
	        // No selection and no sort order are given; the order returned does not matter because
	        // the list is sorted later.
	        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,PHONES_PROJECTION,null,null,null);   
	  
	        if(phoneCursor != null){
		        while (phoneCursor.moveToNext()) {
		        	AddressBookEntity entity = new AddressBookEntity();
		        	
		        	//得到手机号码  
		            String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);  
		          //得到联系人名称  
		            String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
		            
		            // A row is dropped when Util.isNullOrNil holds for either its number or its
		            // name.
		            if(Util.isNullOrNil(phoneNumber) || Util.isNullOrNil(contactName))
		            	continue;
		            entity.setName(contactName);
		            entity.setPhone(phoneNumber);
		            
		            mList.add(entity);
		        }
		        phoneCursor.close();
	        }
		}
		catch(Exception e){
			// Any failure shows a toast and calls finish(). finish() only schedules closing, so
			// onCreate still continues with whatever was collected.
			Utilities.showShortToast(mContext, R.string.no_obtain_address_book_info);
			finish();
		}
	}
	
	/**
	 * 从sim卡中获取联系人
	 */
	private void addSIMContactsList(){
		if(mList == null)
			mList = new ArrayList<AddressBookEntity>();
		try{
			ContentResolver resolver = mContext.getContentResolver();   
			// SIM contacts provider; its columns are found by the names "number" and "name" rather
			// than by the PHONES_*_INDEX positions.
			Uri uri = Uri.parse("content://icc/adn");
			Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION,null,null,null);   
	  
	        if(phoneCursor != null){
		        while (phoneCursor.moveToNext()) {
		        	AddressBookEntity entity = new AddressBookEntity();
		        	
		        	 //得到手机号码  
                    String phoneNumber = phoneCursor.getString(phoneCursor  
                            .getColumnIndex("number"));  
                    //得到联系人名称  
                    String contactName = phoneCursor.getString(phoneCursor  
                            .getColumnIndex("name"));  
		            
		            if(Util.isNullOrNil(phoneNumber) || Util.isNullOrNil(contactName))
		            	continue;
		            entity.setName(contactName);
		            entity.setPhone(phoneNumber);
		            
		            mList.add(entity);
		        }
		        phoneCursor.close();
	        }
		}
		catch(Exception e){
			Utilities.showShortToast(mContext, R.string.no_obtain_sim_info);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the header's right button is handled here.
		if(v.getId() == R.id.header_common_right_btn){
			StringBuilder sb = new StringBuilder("");
			// 给通讯录中选中的人发短信
			if(mCheckedEntityList == null || mCheckedEntityList.size() == 0){
				Utilities.showShortToast(mContext, R.string.select_contact_person);
				return;
			}
			// Each number is followed by ';', for example "123;456;".
			for(int i=0; i<mCheckedEntityList.size(); i++){
				sb.append(mCheckedEntityList.get(i).getPhone()).append(";");
			}
			// Drops the final ';', so "123;456;" becomes "123;456". The list is non-empty here, so
			// the string holds at least one ';' to remove.
			String phones = sb.toString().substring(0, sb.toString().length()-1);
			try{
				Uri smsToUri = Uri.parse("smsto:" + phones);  
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
				// The account JSON comes from SharedPreferences. getString throws JSONException
				// when a key is missing; that is caught below, and then no SMS screen opens.
				JSONObject accountJson = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext));
				String username =  accountJson.getString("username");
				String nickname =  accountJson.getString("nickname");
				// The nickname wins whenever Util.isNullOrNil is false for it; otherwise the
				// username is used.
				username = Util.isNullOrNil(nickname) ? username : nickname;
				// Fills the resource string's placeholders in order with the link, the invite code
				// and the chosen name.
				intent.putExtra("sms_body", String.format(
						mContext.getString(R.string.recommend_invite_code_language),
						"http://dwz.cn/4bYa9S", mInviteCode, username));
				mContext.startActivity(intent);
			}
			catch(ActivityNotFoundException e){
				// Thrown when no installed app handles ACTION_SENDTO for an smsto: URI.
				Utilities.showShortToast(mContext, R.string.no_permission_use_sms);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Orders entries by the strings HanyuUtil.toHanYuPinYin returns for their names, compared with
	 * String.compareTo, which is case-sensitive.
	 */
	class MyComparator implements Comparator<AddressBookEntity>{
		@Override
		public int compare(AddressBookEntity lhs, AddressBookEntity rhs) {
			return HanyuUtil.toHanYuPinYin(lhs.getName()).compareTo(HanyuUtil.toHanYuPinYin(rhs.getName()));
		}
	}
	
	/**
	 * Callback through which the adapter pushes its current checked list to the activity after
	 * each checkbox click.
	 */
	public interface CheckedListListener{
		public void updateCheckedList(List<AddressBookEntity> list);
	}
}
