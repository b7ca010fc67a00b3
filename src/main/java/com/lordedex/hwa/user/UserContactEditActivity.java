/*
 * Form for creating or changing one contact entry, opened for a result by the contact list screen.
 * An existing contact passed in prefills the fields and supplies the id and owner; otherwise the
 * id is sent as "0" with the user id from the intent. The contact type is chosen from a dialog
 * whose options are fetched from the server on first use and then kept in types. Submitting checks
 * the fields, posts them to the save service, and returns the contact decoded from the server's
 * JSON reply under "userContact" before closing.
 */
package com.lordedex.hwa.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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

public class UserContactEditActivity extends BaseActivity implements View.OnClickListener {
    private String userId;
    /**
     * Contact being edited, or null when adding a new one.
     */
    private UserContact uc=null;
    /**
     * Id of the chosen type; -1 means none has been chosen yet, which blocks submitting.
     */
    private int typeId=-1;
    private EditText editTypeName;
    private EditText editUri;
    private Button btnTypeName;
    /**
     * Type list cached after the first successful load; it stays null until then, so each click
     * fetches again until one load succeeds.
     */
    private List<ContactType> types = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_user_contact_edit);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            editTypeName=(EditText)findViewById(R.id.editTypeName);
            editUri=(EditText)findViewById(R.id.editUri);
            btnTypeName=(Button)findViewById(R.id.btnTypeName);
            Intent intent=getIntent();
            Bundle bundle= intent.getExtras();
            userId = bundle.getString("userId");
            Serializable t=bundle.getSerializable("userContact");
            if(t!=null) {
                uc=(UserContact)t;
                editTypeName.setText(uc.getTypeName());
                editUri.setText(uc.getUri());
                // Keeps the stored type id so that an unchanged type passes validation without
                // opening the dialog.
                typeId=uc.getTypeId();
            }
            btnTypeName.setOnClickListener(this);
        }
        catch (Exception ex)
        {
            Log.e("UserContactEditActivity", ex.getMessage(), ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater= getMenuInflater();
            inflater.inflate(R.menu.submit,menu);
        }
        catch (Exception ex)
        {
            Log.e("UserContactEditActivity", ex.getMessage(), ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up closes without setting a result, so the list screen leaves its data as it
                    // was.
                    finish();
                    return true;
                case R.id.action_submit:
                    if(!Utils.isEmpty(userId))
                    {
                        submitData();
                    }
                    return true;
            }
        }
        catch (Exception ex)
        {
            Log.e("UserContactEditActivity", ex.getMessage(), ex);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnTypeName:
                    loadContactType();
                    break;
            }
        }
        catch (Exception ex)
        {
            Log.e("UserContactEditActivity", ex.getMessage(), ex);
        }
    }

    private void loadContactType()
    {
        if (types == null) {
            // Disabled while the request runs so repeated taps cannot start parallel loads; both
            // callbacks enable it again.
            btnTypeName.setEnabled(false);
            HttpUtil.doPost(UserContactEditActivity.this, "联系方式类型加载中", "/hw/contactTypeService/find.action", null, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        btnTypeName.setEnabled(true);
                        // An empty body or a null parse leaves types null, so the next tap tries
                        // the load again.
                        if (!Utils.isEmpty(response)) {
                            Gson gson = new Gson();
                            types = gson.fromJson(response, new TypeToken<List<ContactType>>() {
                            }.getType());
                            if (types != null) {
                                selectContactType();
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.e("UserContactEditActivity", ex.getMessage(), ex);
                    }
                }

                @Override
                public void onError(Exception ex)
                {
                    Log.e("UserContactEditActivity", "服务端错误：" + ex.getMessage(), ex);
                    btnTypeName.setEnabled(true);
                }
            });
        }
        else
        {
            selectContactType();
        }
    }
    private void selectContactType()
    {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("选择联系方式类型");
        // The dialog rows follow the order of types, so the index which maps straight back into
        // that list.
        DialogAdapter adapter = new DialogAdapter<ContactType>(this, R.layout.dialog_item, R.id.dialogItemText, types, "name");
        dlg.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContactType type = types.get(which);
                if (type != null) {
                    // Both the id and the shown name change together; the field's text is sent to
                    // the server as typeName alongside typeId.
                    typeId=type.getId();
                    editTypeName.setText(type.getName());
                }
            }
        });
        dlg.show();
    }
    private void submitData()
    {
        String typeName=editTypeName.getText().toString();
        // The type is checked first: a typeId below 0 or a blank type name stops with an alert
        // before the URI is looked at.
        if(typeId < 0 || Utils.isEmpty(typeName))
        {
            Utils.alert(this,"提示","联系方式类型不能为空");
            return;
        }
        String uri=editUri.getText().toString();
        if(Utils.isEmpty(uri))
        {
            Utils.alert(this,"提示","联系方式不能为空");
            return;
        }
        // Defaults for a new contact are id "0" and the owner from the intent; an existing contact
        // overrides both with its own values.
        String id="0";
        String uid=userId;
        if(uc!=null) {
            id=String.valueOf(uc.getId());
            uid=String.valueOf(uc.getUserId());
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id",id));
        params.add(new BasicNameValuePair("userId",uid));
        params.add(new BasicNameValuePair("typeId",String.valueOf(typeId)));
        params.add(new BasicNameValuePair("typeName",typeName));
        params.add(new BasicNameValuePair("uri",uri));
        HttpUtil.doPost(this, "保存中", "/hw/userContactService/set.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try
                {
                    // A non-empty reply is decoded as the saved contact and passed back, and bad
                    // JSON throws into the catch, which shows the error. An empty reply keeps the
                    // screen open with a failure alert.
                    if(!Utils.isEmpty(response))
                    {
                        Gson gson=new Gson();
                        UserContact ret=gson.fromJson(response,UserContact.class);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userContact",ret);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    else
                    {
                        Utils.alert(UserContactEditActivity.this,"提示","保存失败");
                    }
                }
                catch (Exception ex)
                {
                    Log.e("UserContactEditActivity", ex.getMessage(), ex);
                    Utils.alert(UserContactEditActivity.this,"错误", "保存失败：" + ex.getMessage());
                }
            }

            @Override
            public void onError(Exception ex)
            {
                Log.e("UserContactEditActivity", ex.getMessage(), ex);
                // Connection errors are only logged here; any other failure is also shown to the
                // user.
                if(!Utils.isConnectError(ex)) {
                    Utils.alert(UserContactEditActivity.this, "服务端错误", "保存失败：" + ex.getMessage());
                }
            }
        });
    }
}
