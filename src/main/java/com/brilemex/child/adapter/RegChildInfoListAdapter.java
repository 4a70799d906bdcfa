/*
 * Lists each child's gender, birthday and grade, one row per JSON object in the given array.
 * getView reads the three fields and binds them into a freshly inflated item_list_childinfo row.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 儿女信息的列表
 */
public class RegChildInfoListAdapter extends BaseAdapter {

    private Context mContext;
    private JSONArray ChildArray;


    public RegChildInfoListAdapter(Context context, JSONArray data) {
        super();
        this.mContext = context;
        this.ChildArray = data;

    }

    @Override
    public int getCount() {
        return ChildArray.length();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        String gender = null;
        String birthday = null;
        String grade = null;
        // One try block covers all the reads, so a missing "gender" leaves birthday and grade null
        // as well, and the row is bound with those nulls.
        try {
            JSONObject childlist=ChildArray.getJSONObject(i);
            gender=childlist.getString("gender");
            birthday=childlist.getString("birthday");
            grade=childlist.getString("grade");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new view is inflated on every call and the recycled view passed in is never used, so
        // the ViewHolder lives only for this bind.
        final ViewHolder viewHolder;
        viewHolder=new ViewHolder();
        view = LayoutInflater.from(mContext).inflate(R.layout.item_list_childinfo, viewGroup, false);
        viewHolder.gender=(TextView)view.findViewById(R.id.child_info_gender);
        viewHolder.birthday=(TextView)view.findViewById(R.id.child_info_birthday);
        viewHolder.grade=(TextView)view.findViewById(R.id.child_info_grade);

        // The gender text is filled by Utilities.getGenderTv from the raw value rather than by
        // setText.
        Utilities.getGenderTv(mContext, viewHolder.gender, gender);
        viewHolder.birthday.setText(birthday);
        viewHolder.grade.setText(grade);
        return view;
    }
    class ViewHolder{
        TextView gender;
        TextView birthday;
        TextView grade;
    }


}
