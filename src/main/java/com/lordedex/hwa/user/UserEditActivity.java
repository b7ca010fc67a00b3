/*
 * Lets the user edit a User passed in the "user" extra and send the changes to the server.
 * onCreate binds the form fields, wires the birthday button to a date picker and fills the form
 * through loadData. The submit menu item runs submitData, which validates the form and posts it.
 * On a non-empty reply it parses the returned user, hands it back to the caller as the "user"
 * result extra and finishes. The user field is read by both loadData and submitData, and
 * submitting does nothing while it is null.
 */
package com.lordedex.hwa.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserEditActivity extends BaseActivity {
    private EditText editLoginName;
    private EditText editNickName;
    private EditText editName;
    private EditText editCardId;
    private RadioButton rbSexMale;
    private RadioButton rbSexFemale;
    private EditText editBirthday;
    private EditText editDescription;
    private Button btnBirthday;

    /**
     * Starting date for the picker, recomputed on every birthday button tap; month is zero-based
     * because it comes straight from Calendar.MONTH.
     */
    private int year;
    private int month;
    private int day;

    private User user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_user_edit);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Intent intent = this.getIntent();
            // The caller must supply an extras bundle; the id, login name and identifyId sent on
            // save come from this object, not from the form.
            user = (User) intent.getExtras().getSerializable("user");

            editLoginName = (EditText) findViewById(R.id.editLoginName);
            editNickName = (EditText) findViewById(R.id.editNickName);
            editName = (EditText) findViewById(R.id.editName);
            editCardId = (EditText) findViewById(R.id.editCardId);
            rbSexMale = (RadioButton) findViewById(R.id.rbSexMale);
            rbSexFemale = (RadioButton) findViewById(R.id.rbSexFemale);
            editBirthday = (EditText) findViewById(R.id.editBirthday);
            editDescription = (EditText) findViewById(R.id.editDescription);
            btnBirthday = (Button) findViewById(R.id.btnBirthday);
            // Opens a date picker seeded from the birthday text, falling back to today when the
            // text is empty or does not turn into a date.
            btnBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String strBirthday = editBirthday.getText().toString();
                        Date birthday = null;

                        if(!Utils.isEmpty(strBirthday)) {
                            birthday = Utils.toDate(strBirthday);
                        }

                        // A null from Utils.toDate is handled like empty text, so the picker then
                        // starts on the current date.
                        if(birthday == null) {
                            birthday = new Date(System.currentTimeMillis());
                        }

                        // Calendar.MONTH and DatePickerDialog both count months from zero, so a
                        // March birthday gives month 2 and the picker shows March with no
                        // adjustment.
                        Calendar c = Calendar.getInstance();
                        c.setTime(birthday);
                        year = c.get(Calendar.YEAR);
                        month = c.get(Calendar.MONTH);
                        day = c.get(Calendar.DAY_OF_MONTH);

                        new DatePickerDialog(UserEditActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                try {
                                    // Reuses the Calendar captured at tap time, keeping its time
                                    // of day; only the date fields are replaced before the date is
                                    // formatted back into the text box.
                                    c.set(year, monthOfYear, dayOfMonth);

                                    String strBirthday = Utils.formatDate(c.getTime());
                                    editBirthday.setText(strBirthday);
                                } catch (Exception ex) {
                                    Log.e("UserEditActivity", ex.getMessage(), ex);
                                }
                            }
                        }, year, month, day).show();
                    } catch (Exception ex) {
                        Log.e("UserEditActivity", ex.getMessage(), ex);
                    }
                }
            });
            // Runs after every view is bound, since loadData writes into them.
            loadData();
        } catch (Exception ex) {
            Log.e("UserEditActivity", ex.getMessage(), ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.submit, menu);
        } catch (Exception ex) {
            Log.e("UserEditActivity", ex.getMessage(), ex);
        }
        // Returning true makes the submit menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        try {
            // Home and submit consume the event; any other item, or an exception thrown in these
            // branches, falls through to the superclass handler.
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return result;
                case R.id.action_submit:
                    if(user != null) {
                        submitData();
                    }
                    return result;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e("UserEditActivity", ex.getMessage(), ex);
        }

        result = super.onOptionsItemSelected(item);
        return result;
    }

    private void loadData() {
        if(user != null) {
            editLoginName.setText(user.getLoginName());
            editNickName.setText(user.getNickName());
            editName.setText(user.getName());
            editCardId.setText(user.getCardId());

            // The male button is checked only when sex equals the exact literal submitData sends
            // for it; any other value checks the female button.
            if("男".equals(user.getSex())) {
                rbSexMale.setChecked(true);
                rbSexFemale.setChecked(false);
            }
            else {
                rbSexMale.setChecked(false);
                rbSexFemale.setChecked(true);
            }

            // A null birthday leaves the text box empty, so a later picker tap starts on today.
            if(user.getBirthday() != null) {
                editBirthday.setText(Utils.formatDate(user.getBirthday()));
            }

            editDescription.setText(user.getDescription());
        }
    }

    /**
     * Checks nick name, name and birthday in that order and stops with an alert at the first empty
     * one; card id and description may be empty.
     */
    private void submitData() {
        String nickName = editNickName.getText().toString();

        if(Utils.isEmpty(nickName)) {
            Utils.alert(UserEditActivity.this, "提示", "昵称不能为空");
            return;
        }

        String name = editName.getText().toString();

        if(Utils.isEmpty(name)) {
            Utils.alert(UserEditActivity.this, "提示", "姓名不能为空");
            return;
        }

        String birthday = editBirthday.getText().toString();

        if(Utils.isEmpty(birthday)) {
            Utils.alert(UserEditActivity.this, "提示", "出生日期不能为空");
            return;
        }

        String sex;

        // Exactly one value is always sent; when neither radio is checked the else branch picks
        // the female value.
        if(rbSexMale.isChecked()) {
            sex = "男";
        }
        else {
            sex = "女";
        }

        String cardId = editCardId.getText().toString();
        String description = editDescription.getText().toString();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Identity fields come from the passed-in user, so the server is told which existing
        // record to update.
        params.add(new BasicNameValuePair("id", String.valueOf(user.getId())));
        params.add(new BasicNameValuePair("loginName", user.getLoginName()));
        params.add(new BasicNameValuePair("identifyId", String.valueOf(user.getIdentifyId())));
        params.add(new BasicNameValuePair("nickName", nickName));
        params.add(new BasicNameValuePair("name", name));
        // The birthday is sent as the text shown in the box, in Utils.formatDate form, without
        // being parsed again.
        params.add(new BasicNameValuePair("birthday", birthday));
        params.add(new BasicNameValuePair("sex", sex));
        params.add(new BasicNameValuePair("cardId", cardId));
        params.add(new BasicNameValuePair("description", description));

        HttpUtil.doPost(this, "保存中", "/hw/userService/set.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    // An empty reply counts as a failed save; otherwise the reply goes through
                    // Utils.addBirthdayTime and is parsed as a User with Const.DATETIME_FORMAT.
                    if (!Utils.isEmpty(response)) {
                        String json = Utils.addBirthdayTime(response);
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        User ret = gson.fromJson(json, User.class);

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", ret);
                        intent.putExtras(bundle);
                        // The caller gets the server's User rather than the form values, under the
                        // same "user" key it passed in.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Utils.alert(UserEditActivity.this, "提示", "保存失败");
                    }
                } catch (Exception ex) {
                    Log.e("UserEditActivity", ex.getMessage(), ex);

                    // A parse failure shows the exception message and keeps the screen open so the
                    // user can try again.
                    Utils.alert(UserEditActivity.this, "错误", "保存失败：" + ex.getMessage());
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e("UserEditActivity", ex.getMessage(), ex);

                // Errors that Utils.isConnectError flags are only logged here, with no alert.
                if(!Utils.isConnectError(ex)) {
                    Utils.alert(UserEditActivity.this, "服务端错误", "保存失败：" + ex.getMessage());
                }
            }
        });
    }
}
