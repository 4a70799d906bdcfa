/*
 * A form for a new shipping address: consignee, phone, a province, city and area cascade of
 * spinners filled from the bundled area.json asset, and a street line. initSpinnerData parses the
 * asset, sorts each level by code and wires listeners, so choosing a province rebuilds the city
 * list and choosing a city rebuilds the area list. Levels with no entries are hidden. save checks
 * the text fields, posts the address through API.addressAdd and, on success, returns the built
 * Address to the caller under "address" with RESULTCODE.
 */
package com.brilemex.child.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.brilemex.child.AppException;
import com.brilemex.child.activity2.base.BaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Address;
import com.brilemex.child.entity.Area.AreaDataEntity;
import com.brilemex.child.entity.Area.AreaEntity;
import com.brilemex.child.entity.Area.CityEntity;
import com.brilemex.child.entity.Area.ProvinceEntity;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class AddressEditActivity extends BaseActivity {
    /**
     * AddressListActivity.onActivityResult compares against this value to decide whether to reload
     * its list.
     */
    public static final int RESULTCODE = 1;

    private EditText consigneeEditText;
    private EditText phoneEditText;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner areaSpinner;
    private EditText addressEditText;

    /**
     * save reads these rows' visibility: a hidden city or area row means an empty string is sent
     * for that level.
     */
    private View cityView;
    private View areaView;

    /**
     * These hold the sorted lists behind the current adapters, so a spinner position maps to the
     * same entity; cities is replaced on every province change.
     */
    List<ProvinceEntity> provinces;
    List<CityEntity> cities;

    @Override
    protected String getPageName() {
        return "AddressEditActivity";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, and initSpinnerData needs
        // all of these views.
        setContentView(R.layout.activity_address_edit);
        consigneeEditText = (EditText) findViewById(R.id.consignee);
        phoneEditText = (EditText) findViewById(R.id.phone);
        provinceSpinner = (Spinner) findViewById(R.id.province);
        citySpinner = (Spinner) findViewById(R.id.city);
        areaSpinner = (Spinner) findViewById(R.id.area);
        addressEditText = (EditText) findViewById(R.id.address);

        cityView = findViewById(R.id.city_view);
        areaView = findViewById(R.id.area_view);

        initSpinnerData();

        findViewById(R.id.address_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(v);
            }
        });
    }

    private void initSpinnerData() {
        // init view
        String json;
        try {
            // The whole asset is read into one string and parsed into a map of provinces, each
            // holding its cities, each holding its areas.
            json = Util.inputstream2String( getAssets().open("area.json"));
            AreaDataEntity mData = JSON.parseObject(json, new TypeReference<AreaDataEntity>() {});

            // province
            provinces = new ArrayList<>(mData.getData().values());
            // Sorting by code gives a fixed order that does not depend on the map's iteration
            // order, and the name array below is built in this same order.
            Collections.sort(provinces, new AreaComparator());

            String[] provinceNames = new String[provinces.size()];

            for (int i = 0; i < provinces.size(); i++) {
                ProvinceEntity provinceEntity = provinces.get(i);
                provinceNames[i] = provinceEntity.getName();

                // The first province's cities, and through it the first city's areas, are loaded
                // right away, so every spinner has content before any selection event.
                if(i == 0) {
                    refreshCitySpinner(provinceEntity);
                }
            }

            provinceSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, provinceNames));
            provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes provinces directly, because the adapter's names were
                    // built from that list in the same order.
                    refreshCitySpinner(provinces.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // city
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // cities is the field that refreshCitySpinner last replaced, so the position
                    // refers to the currently chosen province's cities.
                    refreshAreaSpinner(cities.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (IOException e) {
            // If the asset cannot be read, a toast is shown and the spinners are left without
            // adapters.
            e.printStackTrace();
            Utilities.showShortToast(context, getResources().getString(R.string.load_empty));
        }
    }

    private void refreshCitySpinner(ProvinceEntity provinceEntity) {
        // The field is replaced before the city adapter is set, so the city listener always
        // indexes the new list.
        cities = new ArrayList<>(provinceEntity.getCity().values());
        Collections.sort(cities, new AreaComparator());

        if(cities.size() > 0) {
            String[] cityNames = new String[cities.size()];

            for (int j = 0; j < cities.size(); j++) {
                CityEntity cityEntity = cities.get(j);
                cityNames[j] = cityEntity.getName();

                if(j == 0) {
                    refreshAreaSpinner(cityEntity);
                }
            }

            cityView.setVisibility(View.VISIBLE);
            citySpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cityNames));
        } else {
            // A province without cities hides both the city and area rows, so save sends empty
            // strings for both.
            cityView.setVisibility(View.GONE);
            areaView.setVisibility(View.GONE);
        }
    }

    private void refreshAreaSpinner(CityEntity cityEntity) {
        // The area list stays local because area selections are never mapped back to entities;
        // save reads only the selected name.
        List<AreaEntity> areaList = new ArrayList<>(cityEntity.getArea().values());
        Collections.sort(areaList, new AreaComparator());

        if(areaList.size() > 0) {
            String[] areas = new String[areaList.size()];

            for (int k = 0; k < areaList.size(); k++) {
                AreaEntity areaEntity = areaList.get(k);
                areas[k] = areaEntity.getName();
            }

            areaView.setVisibility(View.VISIBLE);
            areaSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, areas));
        } else {
            // A city without areas hides only the area row, and the city row stays visible.
            areaView.setVisibility(View.GONE);
        }
    }

    private void save(View v) {
        String consignee = consigneeEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        String address = addressEditText.getText().toString().trim();

        // The fields are checked in order, and only the first empty one gets a toast; nothing is
        // sent until all three are filled.
        if(TextUtils.isEmpty(consignee)) {
            Utilities.showShortToast(context, getResources().getString(R.string.please_input_consignee));
        } else if(TextUtils.isEmpty(phone)) {
            Utilities.showShortToast(context, getResources().getString(R.string.please_input_phone));
        } else if(TextUtils.isEmpty(address)) {
            Utilities.showShortToast(context, getResources().getString(R.string.please_input_address));
        } else {
            final Address addr = new Address();
            addr.setRealname(consignee);
            addr.setTel(phone);

            // The selected item is the province name, because the adapter holds name strings.
            final String province = provinceSpinner.getSelectedItem().toString();
            String city = "";
            String area = "";
            if(cityView.getVisibility() == View.VISIBLE) {
                city = citySpinner.getSelectedItem().toString();
            }
            if(areaView.getVisibility() == View.VISIBLE) {
                area = areaSpinner.getSelectedItem().toString();
            }

            // The levels are joined with no separator and the street goes on a new line, so
            // province P, city C, an empty area and street S give "PC\nS".
            addr.setAddress(province + city + area + "\n" + address);

            // The fields are sent separately from the joined string; the loading dialog shown in
            // prepare is dismissed in end.
            API.addressAdd(consignee, phone, province, city, area, address, new CallBack<ResultBase>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                    showLoadingDialog(getString(R.string.load_ing));
                }

                @Override
                public void success(ResultBase t) {
                    // The toast shows the server's own result message.
                    Utilities.showShortToast(context, t.getRes().getMsg());

                    Intent intent = new Intent();
                    // The list screen reads this back with getSerializableExtra under the same
                    // "address" key; addr has no id set here.
                    intent.putExtra("address", addr);
                    setResult(RESULTCODE, intent);
                    finish();
                }

                @Override
                public void failure(int retCode, AppException e) {
                    // On failure the form stays open with its input, so the user can retry.
                    Utilities.showShortToast(context, e.getErrorMessage());
                }

                @Override
                public void end() {
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Because it is typed on AreaEntity yet sorts province and city lists too, those entity types
     * must extend AreaEntity; it orders entries by their code.
     */
    class AreaComparator implements Comparator<AreaEntity> {
        @Override
        public int compare(AreaEntity lhs, AreaEntity rhs) {
            return lhs.getCode().compareTo(rhs.getCode());
        }
    }
}
