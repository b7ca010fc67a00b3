/*
 * Shows a user's contact entries in a list and lets the user add, edit or delete them, keeping the
 * in-memory list and the server in step. The list and user id arrive in the launching intent. Adds
 * and edits open UserContactEditActivity for a result, and the saved contact it returns is put
 * into the list. Deletes post to the server after a confirmation dialog. The field uc carries the
 * contact being edited or deleted across these asynchronous callbacks, with null meaning a new
 * one, and when anything changed the up or back button hands the whole list back to the caller.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserContactActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed by doEdit and matched in onActivityResult.
     */
    private static final int EDIT_CONTACT = 1;
    private ListView lvUserContact;
    private String userId;
    /**
     * Backing list shared with the adapter, so after changing it notifyDataSetChanged must be
     * called for the rows to follow; a list passed in the intent replaces this empty default.
     */
    private List<UserContact> ucs = new ArrayList<>();
    private UserContactAdapter adapter;
    /**
     * Contact last picked by a row tap or delete button, or null for an add; onActivityResult
     * reads it to choose between replacing and appending, so it must not change while the edit
     * screen is open.
     */
    private UserContact uc = null;
    /**
     * Set only after a successful save or delete, and gates whether the up or back button returns a
     * result.
     */
    private boolean hasModified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_user_contact);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Intent intent=getIntent();
            Bundle bundle= intent.getExtras();
            userId = bundle.getString("userId");
            // "userContacts" is optional; without it the screen starts with the empty list.
            Serializable t=bundle.getSerializable("userContacts");
            if(t!=null) {
                ucs=(List<UserContact>)t;
            }
            // 重建时恢复列表、所选联系方式和修改标志
            if(savedInstanceState!=null) {
                ucs=(List<UserContact>)savedInstanceState.getSerializable("userContacts");
                int index=savedInstanceState.getInt("index");
                uc=index<0?null:ucs.get(index);
                hasModified=savedInstanceState.getBoolean("hasModified");
            }
            lvUserContact=(ListView)findViewById(R.id.lvUserContact);
            // The activity itself must be the adapter's context, because the adapter casts its
            // context to View.OnClickListener to route row clicks back to onClick.
            adapter = new UserContactAdapter(this, R.layout.user_relation_item, ucs);
            lvUserContact.setAdapter(adapter);
        }
        catch (Exception ex)
        {
            Log.e("UserContactActivity", ex.getMessage(), ex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("userContacts",(Serializable)ucs);
        outState.putInt("index",ucs.indexOf(uc));
        outState.putBoolean("hasModified",hasModified);
    }

    @Override
    public void onBackPressed() {
        // 系统返回键同标题栏返回，带回修改后的联系方式
        if(hasModified) {
            setResult(RESULT_OK,new Intent().putExtra("userContacts",(Serializable)ucs));
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater= getMenuInflater();
            inflater.inflate(R.menu.add,menu);
        }
        catch (Exception ex)
        {
            Log.e("UserContactActivity", ex.getMessage(), ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    if(hasModified) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The whole list goes back under the same key it arrived with.
                        bundle.putSerializable("userContacts",(Serializable)ucs);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                    return true;
                case R.id.action_add:
                    // Adding is skipped when there is no user id, since the edit screen submits
                    // nothing without one.
                    if(!Utils.isEmpty(userId))
                    {
                        // Clearing uc marks the coming result as a new contact to append rather
                        // than a replacement.
                        uc=null;
                        doEdit(uc);
                    }
                    return true;
            }
        }
        catch (Exception ex)
        {
            Log.e("UserContactActivity", ex.getMessage(), ex);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnDel: {
                    Button btn = (Button) v;
                    // Each row stores its UserContact in the button and text view tags, set in
                    // UserContactAdapter.getView.
                    uc = (UserContact) btn.getTag();
                    if (uc != null) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setIcon(android.R.drawable.ic_dialog_info);
                        dialog.setTitle("确认");
                        dialog.setMessage("确定删除吗？");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    doDel(uc);
                                } catch (Exception ex) {
                                    Log.e("UserContactActivity", ex.getMessage(), ex);
                                }
                            }
                        });
                        dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        dialog.show();
                    }
                    break;
                }
                case R.id.tvRelationInfo: {
                    TextView tv = (TextView) v;
                    uc = (UserContact) tv.getTag();
                    if (uc != null) {
                        // Editing passes the existing contact, and its position is looked up again
                        // when the result comes back.
                        doEdit(uc);
                    }
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("UserContactActivity", ex.getMessage(), ex);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case EDIT_CONTACT:
                if (resultCode == RESULT_OK) {
                    try {
                        Bundle bundle= data.getExtras();
                        if(bundle!=null)
                        {
                            // The edit screen returns the saved contact under "userContact"; a
                            // missing bundle or value leaves the list unchanged.
                            Serializable t=bundle.getSerializable("userContact");
                            if(t!=null)
                            {
                                UserContact ret=(UserContact)t;
                                // A non-null uc means the edit began from an existing row, so the
                                // returned contact replaces it at the index ucs.indexOf finds;
                                // otherwise it is appended at the end.
                                if(uc!=null) {
                                    int index=ucs.indexOf(uc);
                                    ucs.set(index,ret);
                                }
                                else {
                                    ucs.add(ret);
                                }
                                adapter.notifyDataSetChanged();
                                hasModified=true;
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.e("UserContactActivity", ex.getMessage(), ex);
                    }
                }
                break;
        }
    }

    /**
     * Posts the contact id to the delete service and reads the reply as a count: "1" removes the
     * row, "0" or an empty body shows a failure alert, and a non-numeric body throws into the
     * catch, which shows the error message. The row is removed only on success, so the list
     * matches the server.
     */
    private void doDel(final UserContact uc)
    {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id",String.valueOf(uc.getId())));
        HttpUtil.doPost(this, "删除中", "/hw/userContactService/del.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                int ret=0;
                try
                {
                    if(!Utils.isEmpty(response))
                    {
                        ret=Integer.parseInt(response);
                    }
                    if(ret>0)
                    {
                        ucs.remove(uc);
                        adapter.notifyDataSetChanged();
                        hasModified=true;
                    }
                    else
                    {
                        Utils.alert(UserContactActivity.this,"提示","删除失败");
                    }
                }
                catch (Exception ex)
                {
                    Log.e("UserContactActivity", ex.getMessage(), ex);
                    Utils.alert(UserContactActivity.this,"错误", "删除失败：" + ex.getMessage());
                }
            }

            @Override
            public void onError(Exception ex)
            {
                Log.e("UserContactActivity", ex.getMessage(), ex);
                // Connection errors are only logged here; any other failure is also shown to the
                // user.
                if(!Utils.isConnectError(ex)) {
                    Utils.alert(UserContactActivity.this, "服务端错误", "删除失败：" + ex.getMessage());
                }
            }
        });
    }
    /**
     * Starts the editor with the user id and the contact, which is null for a new one; the answer
     * comes back in onActivityResult under EDIT_CONTACT.
     */
    private void doEdit(UserContact uc)
    {
        Intent intent = new Intent(this, UserContactEditActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("userId",userId);
        bundle.putSerializable("userContact",uc);
        intent.putExtras(bundle);
        startActivityForResult(intent, EDIT_CONTACT);
    }
}
