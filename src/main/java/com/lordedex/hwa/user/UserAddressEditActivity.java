/*
 * Lets the user create or edit one postal address and send it to the server. onCreate fills the
 * form from an optional UserAddress passed in the intent. The four picker buttons each fetch a
 * list from the server once, keep it in a field, and show it in a dialog; later clicks reuse the
 * kept list. Province, city and district form a chain: picking a new province drops the city and
 * district choices and lists, and picking a new city drops the district ones. The submit menu item
 * checks every field, posts the form, and returns the saved address to the caller.
 */
package com.lordedex.hwa.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.DialogAdapter;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserAddressEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText editTypeName;
    private EditText editProvinceName;
    private EditText editCityName;
    private EditText editDistrictName;
    private EditText editAddress;
    private EditText editPostcode;
    private Button btnTypeName;
    private Button btnProvinceName;
    private Button btnCityName;
    private Button btnDistrictName;

    /**
     * Owner id taken from the intent; the submit action does nothing while it is empty, and for an
     * existing address the address's own user id is sent instead.
     */
    private String userId;
    /**
     * Address being edited, or null when a new one is being created; submitData uses it to choose
     * between id "0" and the existing id.
     */
    private UserAddress ua = null;
    /**
     * Each id is -1 until a value is chosen, and every check in this class tests for below zero
     * rather than for -1 exactly.
     */
    private int typeId = -1;
    private int provinceId = -1;
    private int cityId = -1;
    private int districtId = -1;
    /**
     * Cached picker lists, where null means "not loaded yet" and makes the next button click fetch
     * from the server; cities and districts are set back to null whenever the level above them
     * changes.
     */
    private List<AddressType> types = null;
    private List<AddressProvince> provinces = null;
    private List<AddressCity> cities = null;
    private List<AddressDistrict> districts = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_user_address_edit);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            this.editTypeName = (EditText) this.findViewById(R.id.editTypeName);
            this.editProvinceName = (EditText) this.findViewById(R.id.editProvinceName);
            this.editCityName = (EditText) this.findViewById(R.id.editCityName);
            this.editDistrictName = (EditText) this.findViewById(R.id.editDistrictName);
            this.editAddress = (EditText) this.findViewById(R.id.editAddress);
            this.editPostcode = (EditText) this.findViewById(R.id.editPostcode);
            this.btnTypeName = (Button) this.findViewById(R.id.btnTypeName);
            this.btnProvinceName = (Button) this.findViewById(R.id.btnProvinceName);
            this.btnCityName = (Button) this.findViewById(R.id.btnCityName);
            this.btnDistrictName = (Button) this.findViewById(R.id.btnDistrictName);

            Intent intent = this.getIntent();
            Bundle bundle = intent.getExtras();
            // getExtras can return null when the intent has no extras; the resulting exception is
            // caught below, and the button listeners further down are then never attached.
            this.userId = bundle.getString("userId");
            Serializable t = bundle.getSerializable("userAddress");
            // With no "userAddress" extra the form starts empty and every id stays -1, so only the
            // type and province pickers can be opened at first.
            if (t != null) {
                this.ua =(UserAddress)t;
                this.editTypeName.setText(this.ua.getTypeName());
                this.editProvinceName.setText(this.ua.getProvinceName());
                this.editCityName.setText(this.ua.getCityName());
                this.editDistrictName.setText(this.ua.getDistrictName());
                this.editAddress.setText(this.ua.getAddress());
                this.editPostcode.setText(this.ua.getPostcode());
                // Copying the ids lets the city and district pickers fetch lists for the saved
                // province and city, and lets submit pass validation without any picker being
                // reopened.
                this.typeId = this.ua.getTypeId();
                this.provinceId = this.ua.getProvinceId();
                this.cityId = this.ua.getCityId();
                this.districtId = this.ua.getDistrictId();
            }

            this.btnTypeName.setOnClickListener(this);
            this.btnProvinceName.setOnClickListener(this);
            this.btnCityName.setOnClickListener(this);
            this.btnDistrictName.setOnClickListener(this);
        } catch (Exception ex){
            Log.e("UserAddressEditActivity", ex.getMessage(), ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Returning true whatever happens keeps the menu shown even if inflating it failed and
            // was logged.
            this.getMenuInflater().inflate(R.menu.submit, menu);
        } catch (Exception ex) {
            Log.e("UserAddressEditActivity", ex.getMessage(), ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    this.finish();
                    return result;
                case R.id.action_submit:
                    // Without a user id the tap is consumed silently, and no alert is shown.
                    if (!Utils.isEmpty(this.userId))
                        this.submitData();
                    return result;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e("UserAddressEditActivity", ex.getMessage(), ex);
        }

        // Reached for any other item, and also after an exception in the switch, so the base class
        // still gets a chance to handle the tap.
        result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnTypeName:
                    this.loadAddressType();
                    break;
                case R.id.btnProvinceName:
                    this.loadAddressProvince();
                    break;
                case R.id.btnCityName:
                    this.loadAddressCity();
                    break;
                case R.id.btnDistrictName:
                    this.loadAddressDistrict();
                    break;
            }
        } catch (Exception ex) {
            Log.e("UserAddressEditActivity", ex.getMessage(), ex);
        }
    }

    private void loadAddressType(){
        // Only the first click goes to the server; after a successful parse the list is kept for
        // the life of the activity and reused.
        if (this.types == null) {
            // Disabling the button while the request runs stops a second click from starting a
            // duplicate fetch; both onFinish and onError enable it again.
            this.btnTypeName.setEnabled(false);
            HttpUtil.doPost(this, "地址类型加载中", "/hw/addressTypeService/find.action", null, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        btnTypeName.setEnabled(true);
                        // On an empty response types stays null, so no dialog opens and the next
                        // click asks the server again.
                        if (!Utils.isEmpty(response)) {
                            Gson gson = new Gson();
                            types = gson.fromJson(response, new TypeToken<List<AddressType>>() { }.getType());
                            if (types != null)
                                UserAddressEditActivity.this.selectAddressType();
                        }
                    } catch (Exception ex) {
                        Log.e("UserAddressEditActivity", ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Log.e("UserAddressEditActivity", "服务端错误：" + ex.getMessage(), ex);
                    btnTypeName.setEnabled(true);
                }
            });
        } else {
            this.selectAddressType();
        }
    }

    private void selectAddressType(){
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("选择地址类型");
        // The adapter takes the "name" property of each list entry as the row text, and the row
        // index `which` lines up with the list index used below.
        DialogAdapter adapter = new DialogAdapter(this, R.layout.dialog_item, R.id.dialogItemText, types, "name");
        dlg.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AddressType t = types.get(which);
                if (t != null) {
                    // Unlike province and city, picking a type changes nothing else, so choosing
                    // the same type again is harmless.
                    typeId = t.getId();
                    editTypeName.setText(t.getName());
                }
            }
        });
        dlg.show();
    }

    private void loadAddressProvince() {
        // Provinces do not depend on any other choice, so, like types, they are loaded once with
        // no parameters.
        if (this.provinces == null) {
            this.btnProvinceName.setEnabled(false);
            HttpUtil.doPost(this, "省份加载中", "/hw/addressProvinceService/find.action", null, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        btnProvinceName.setEnabled(true);
                        if (!Utils.isEmpty(response)) {
                            Gson gson = new Gson();
                            provinces = gson.fromJson(response, new TypeToken<List<AddressProvince>>() { }.getType());
                            if (provinces != null)
                                UserAddressEditActivity.this.selectAddressProvince();
                        }
                    } catch (Exception ex) {
                        Log.e("UserAddressEditActivity", ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Log.e("UserAddressEditActivity", "服务端错误：" + ex.getMessage(), ex);
                    btnProvinceName.setEnabled(true);
                }
            });
        } else {
            this.selectAddressProvince();
        }
    }

    private void selectAddressProvince(){
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("选择省份");
        DialogAdapter adapter = new DialogAdapter(this, R.layout.dialog_item, R.id.dialogItemText, provinces, "name");
        dlg.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AddressProvince p = provinces.get(which);
                // Choosing the province that is already selected leaves everything alone, so an
                // existing city and district survive reopening the dialog.
                if (p != null && provinceId != p.getId()) {
                    provinceId = p.getId();
                    editProvinceName.setText(p.getName());
                    // a new province invalidates the loaded cities and districts
                    if (cities != null) {
                        if (cities.size() > 0)
                            cities.clear();
                        // Setting the field to null, not just emptying it, is what makes the next
                        // loadAddressCity call fetch again with the new provinceId. For example,
                        // with cities loaded for province 5, switching to province 7 makes the
                        // next city click post provinceId=7.
                        cities = null;
                    }
                    if (districts != null) {
                        if (districts.size() > 0)
                            districts.clear();
                        districts = null;
                    }

                    // The old city and district ids belong to the previous province, so they go
                    // back to -1 and the text is cleared; submit then fails until new ones are
                    // picked.
                    cityId = -1;
                    editCityName.setText("");
                    districtId = -1;
                    editDistrictName.setText("");
                }
            }
        });
        dlg.show();
    }

    private void loadAddressCity() {
        // Cities are fetched per province, so the server request needs a chosen provinceId; until
        // then only an alert is shown.
        if (this.provinceId < 0) {
            Utils.alert(this, "提示", "请先选择省份");
        } else if (this.cities == null) {
            // The province id is sent as its decimal string, for example 12 becomes "12".
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("provinceId", String.valueOf(this.provinceId)));

            this.btnCityName.setEnabled(false);
            HttpUtil.doPost(this, "城市加载中", "/hw/addressCityService/find.action", params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        btnCityName.setEnabled(true);
                        if (!Utils.isEmpty(response)) {
                            Gson gson = new Gson();
                            cities = gson.fromJson(response, new TypeToken<List<AddressCity>>() { }.getType());
                            if (cities != null)
                                UserAddressEditActivity.this.selectAddressCity();
                        }
                    } catch (Exception ex) {
                        Log.e("UserAddressEditActivity", ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Log.e("UserAddressEditActivity", "服务端错误：" + ex.getMessage(), ex);
                    btnCityName.setEnabled(true);
                }
            });
        } else {
            // The cached list is reused only while the province is unchanged, because
            // selectAddressProvince sets it back to null on any change.
            this.selectAddressCity();
        }
    }

    private void selectAddressCity() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("选择城市");
        DialogAdapter adapter = new DialogAdapter(this, R.layout.dialog_item, R.id.dialogItemText, cities, "name");
        dlg.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AddressCity c = cities.get(which);
                // The same guard as for province: choosing the current city again keeps the chosen
                // district.
                if (c != null && cityId != c.getId()) {
                    cityId = c.getId();
                    editCityName.setText(c.getName());

                    if (districts != null) {
                        if (districts.size() > 0)
                            districts.clear();
                        // Dropping the district list forces loadAddressDistrict to fetch again
                        // with the new cityId.
                        districts = null;
                    }

                    // The district id goes back to -1, so submit fails on the district check until
                    // a district of the new city is picked.
                    districtId = -1;
                    editDistrictName.setText("");
                }
            }
        });
        dlg.show();
    }

    private void loadAddressDistrict() {
        // Districts depend on a chosen city; the cityId below zero after a province change also
        // blocks this until a city is chosen again.
        if (this.cityId < 0) {
            Utils.alert(this, "提示", "请先选择城市");
        } else if (this.districts == null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("cityId", String.valueOf(this.cityId)));

            this.btnDistrictName.setEnabled(false);
            HttpUtil.doPost(this, "区县加载中", "/hw/addressDistrictService/find.action", params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        btnDistrictName.setEnabled(true);
                        if (!Utils.isEmpty(response)) {
                            Gson gson = new Gson();
                            districts = gson.fromJson(response, new TypeToken<List<AddressDistrict>>() { }.getType());
                            if (districts != null)
                                UserAddressEditActivity.this.selectAddressDistrict();
                        }
                    } catch (Exception ex) {
                        Log.e("UserAddressEditActivity", ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Log.e("UserAddressEditActivity", "服务端错误：" + ex.getMessage(), ex);
                    btnDistrictName.setEnabled(true);
                }
            });
        } else {
            this.selectAddressDistrict();
        }
    }

    private void selectAddressDistrict() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("选择区县");
        DialogAdapter adapter = new DialogAdapter(this, R.layout.dialog_item, R.id.dialogItemText, districts, "name");
        dlg.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AddressDistrict d = districts.get(which);
                // District is the last level in the chain, so picking one resets nothing else.
                if (d != null) {
                    districtId = d.getId();
                    editDistrictName.setText(d.getName());
                }
            }
        });
        dlg.show();
    }

    private void submitData() {
        // Each check tests both the stored id and the visible text, and the first failing field
        // shows its own alert and stops the submit, so the user only sees one problem at a time.
        String typeName = this.editTypeName.getText().toString();
        if (this.typeId < 0 || Utils.isEmpty(typeName)) {
            Utils.alert(this, "提示", "地址类型不能为空");
            return;
        }

        String provinceName = this.editProvinceName.getText().toString();
        if (this.provinceId < 0 || Utils.isEmpty(provinceName)) {
            Utils.alert(this, "提示", "省份不能为空");
            return;
        }

        String cityName = this.editCityName.getText().toString();
        if (this.cityId < 0 || Utils.isEmpty(cityName)) {
            Utils.alert(this, "提示", "城市不能为空");
            return;
        }

        String districtName = this.editDistrictName.getText().toString();
        if (this.districtId < 0 || Utils.isEmpty(districtName)) {
            Utils.alert(this, "提示", "区县不能为空");
            return;
        }

        String address = this.editAddress.getText().toString();
        // Address and postcode are free text with no id, so only emptiness is checked; no format
        // check is made on the postcode.
        if (Utils.isEmpty(address)) {
            Utils.alert(this, "提示", "地址不能为空");
            return;
        }

        String postcode = this.editPostcode.getText().toString();
        if (Utils.isEmpty(postcode)) {
            Utils.alert(this, "提示", "邮编不能为空");
            return;
        }

        // For a new address the id is sent as "0" and the coordinates as "0", and the user id
        // comes from the intent.
        String id = "0";
        String uid = this.userId;
        String longitude = "0";
        String latitude = "0";
        // When editing, the id, user id and coordinates come from the original address, so they
        // are sent back unchanged; this form has no field for coordinates.
        if (this.ua != null) {
            id = String.valueOf(this.ua.getId());
            uid = String.valueOf(this.ua.getUserId());
            longitude = String.valueOf(this.ua.getLongitude());
            latitude = String.valueOf(this.ua.getLatitude());
        }

        // Every field goes out as a string pair, with ids turned into decimal text, in the same
        // POST to the set action.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("userId", uid));
        params.add(new BasicNameValuePair("typeId", String.valueOf(this.typeId)));
        params.add(new BasicNameValuePair("typeName", typeName));
        params.add(new BasicNameValuePair("provinceId", String.valueOf(this.provinceId)));
        params.add(new BasicNameValuePair("provinceName", provinceName));
        params.add(new BasicNameValuePair("cityId", String.valueOf(this.cityId)));
        params.add(new BasicNameValuePair("cityName", cityName));
        params.add(new BasicNameValuePair("districtId", String.valueOf(this.districtId)));
        params.add(new BasicNameValuePair("districtName", districtName));
        params.add(new BasicNameValuePair("address", address));
        params.add(new BasicNameValuePair("postcode", postcode));
        params.add(new BasicNameValuePair("longitude", longitude));
        params.add(new BasicNameValuePair("latitude", latitude));

        HttpUtil.doPost(this, "保存中", "/hw/userAddressService/set.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // An empty response counts as a failed save and the screen stays open; any
                    // other response is parsed as the saved UserAddress.
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new Gson();
                        UserAddress ret = gson.fromJson(response, UserAddress.class);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userAddress", ret);
                        intent.putExtras(bundle);
                        // The saved address goes back to the caller as the "userAddress" extra
                        // with RESULT_OK before the activity closes; leaving through the home
                        // button sets no result here.
                        setResult(Activity.RESULT_OK, intent);
                        UserAddressEditActivity.this.finish();
                    } else {
                        Utils.alert(UserAddressEditActivity.this, "提示", "保存失败");
                    }
                } catch (Exception ex) {
                    Log.e("UserAddressEditActivity", ex.getMessage(), ex);
                    // A response that cannot be parsed is shown to the user with the exception
                    // message, and the screen stays open so the save can be tried again.
                    Utils.alert(UserAddressEditActivity.this, "错误", "保存失败：" + ex.getMessage());
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e("UserAddressEditActivity", ex.getMessage(), ex);
                // An alert is shown only for errors that Utils.isConnectError does not treat as
                // connection errors; those are just logged here.
                if (!Utils.isConnectError(ex))
                    Utils.alert(UserAddressEditActivity.this, "服务端错误", "保存失败：" + ex.getMessage());
            }
        });
    }
}
