/*
 * Form for one child's gender, birthday, grade, school and class, collected into the ChildJson
 * object. Gender, birthday and grade come from picker activities whose results update both the
 * label and the matching ChildJson key. School and class are read from their EditTexts only at
 * submit. doSubmit returns ChildJson as the "child_info" string extra; with module_code 61 the
 * form is first prefilled from the "child" extra.
 */
package com.brilemex.child.activity.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class HaveChildActivity extends BaseActivity {
    private static final String TAG = "childedu.HaveChildActivity";
    private TextView genderTv;
    private TextView birthdayTv;
    private TextView gradeTv;
    private EditText schoolEt;
    private EditText classEt;
    private JSONObject ChildJson;
    /**
     * Index of this child in the caller's list; it is 0 when the extra is absent.
     */
    private int ChildNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_have_child);

        genderTv = (TextView) findViewById(R.id.tv_have_child_gender);
        birthdayTv = (TextView) findViewById(R.id.tv_have_child_birthdate);
        gradeTv = (TextView) findViewById(R.id.tv_have_child_grade);
        schoolEt = (EditText) findViewById(R.id.et_have_child_school);
        classEt = (EditText) findViewById(R.id.et_have_child_class);

        Intent i = getIntent();
        ChildNum = i.getIntExtra("childnum", 0);
        int module = i.getIntExtra("module_code", 0);
        //主activity新建，附加edit
        if (module == 61) {
            String childStr = i.getStringExtra("child");
            try {
                // getString throws when a key is missing, which skips the rest of the prefill and
                // leaves the later fields empty.
                ChildJson = new JSONObject(childStr);
                String gender = Util.nullAsNil(ChildJson.getString("gender"));
                String birthday = Util.nullAsNil(ChildJson.getString("birthday"));
                String grade = Util.nullAsNil(ChildJson.getString("grade"));
                String school = Util.nullAsNil(ChildJson.getString("school"));
                String classname = (ChildJson.getString("classname"));
                Utilities.getGenderTv(this, genderTv, gender);
                birthdayTv.setText(birthday);
                gradeTv.setText(grade);
                schoolEt.setText(school);
                classEt.setText(classname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A new child starts as an empty object, and keys are added as the pickers return.
            ChildJson = new JSONObject();
        }
    }

    public void doSubmit(View view) {
        // Only the three picker-filled labels are required; school and class may be left empty.
        boolean IsComplete = (genderTv.getText().length() != 0
                && birthdayTv.getText().length() != 0
                && gradeTv.getText().length() != 0 ? true : false);
        if (IsComplete) {
            try {
                ChildJson.put("classname", Util.nullAsNil(classEt.getText().toString()));
                ChildJson.put("school", Util.nullAsNil(schoolEt.getText().toString()));
            } catch (Exception e) {
                // A failure here is logged, and the result is still returned without those fields.
                Log.w(TAG, "Exception in doSubmit %s", e.getMessage());
                e.printStackTrace();
            }
            Intent i = new Intent();
            i.putExtra("child_info", ChildJson.toString());
            // Index 0 is not sent, because the caller's default of 0 already covers it.
            if (ChildNum != 0) {
                i.putExtra("childnum", ChildNum);
            }
            setResult(RESULT_OK, i);
            this.finish();
        } else {
            Utilities.showShortToast(this, this.getString(R.string.not_null));
        }
    }

    public void selectGender(View view) {
        Intent i = new Intent(this, AlertButtonActivity.class);
        i.putExtra("module_code", 10);
        // The gender picker uses request code 2 while its module code is 10; onActivityResult
        // matches on 2.
        startActivityForResult(i, 2);
    }

    public void selectBirthdate(View view) {
        Intent i = new Intent(this, AlertPickerActivity.class);
        i.putExtra("module_code", 6);
        startActivityForResult(i, 6);
    }

    public void selectGrade(View view) {
        Intent i = new Intent(this, AlertPickerActivity.class);
        i.putExtra("module_code", 9);
        startActivityForResult(i, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            Log.e("log", "resultCode:" + resultCode + "req:" + requestCode);
            switch (requestCode) {
                case 6:
                    int[] array = data.getIntArrayExtra("birthdate");
                    // The three ints are joined with dashes and no padding, e.g. {7, 4, 9} gives
                    // "7-4-9".
                    String date = array[0] + "-" + array[1] + "-" + array[2];
                    birthdayTv.setText(date);

                    try {
                        ChildJson.put("birthday", date);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 9:
                    String grade = data.getStringExtra("child_grade");
                    gradeTv.setText(grade);
                    try {
                        ChildJson.put("grade", grade);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Clearing the hint keeps the placeholder from showing alongside the chosen
                    // value.
                    genderTv.setHint(null);
                    // The int result is stored as a string, e.g. 1 becomes "1"; a missing extra
                    // gives "0".
                    String gender = String.valueOf(data.getIntExtra("gender", 0));
                    Utilities.getGenderTv(this, genderTv, gender);
                    try {
                        ChildJson.put("gender", gender);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
