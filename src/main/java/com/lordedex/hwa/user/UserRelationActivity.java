/*
 * Shows and maintains the relation list of one user. The list arrives in the "userRelations" extra
 * along with "userId", and the adapter is built over that same list, so changes to urs appear
 * after notifyDataSetChanged. Adding a relation or tapping a row opens UserRelationEditActivity
 * for a result; delete asks for confirmation and then posts to the server. Each successful change
 * sets hasModified, and going Home or Back returns the whole list to the caller only when it is set. The
 * ur field carries the row being edited or deleted from a click to the later callback.
 */
package com.lordedex.hwa.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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

public class UserRelationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to the edit screen started by doEdit.
     */
    private static final int EDIT_RELATION = 1;

    private ListView lvUserRelation;
    private UserRelationAdapter adapter;
    private String userId;
    /**
     * Starts empty so the screen still works when the caller sends no list.
     */
    private List<UserRelation> urs = new ArrayList<UserRelation>();
    /**
     * Null while adding, so onActivityResult appends; otherwise it holds the row whose slot the
     * edit result replaces.
     */
    private UserRelation ur = null;
    /**
     * Set only after a server-confirmed delete or an accepted edit result; decides whether Home or Back
     * returns the list.
     */
    private boolean hasModified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_user_relation);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Intent intent = this.getIntent();
            Bundle bundle = intent.getExtras();
            userId = bundle.getString("userId");

            Serializable t = bundle.getSerializable("userRelations");

            if (t != null) {
                // Unchecked cast; the caller must have sent a List of UserRelation.
                urs = (List<UserRelation>) t;
            }
            // 重建时恢复列表、所选联系人和修改标志
            if (savedInstanceState != null) {
                urs = (List<UserRelation>) savedInstanceState.getSerializable("userRelations");
                int index = savedInstanceState.getInt("index");
                ur = index < 0 ? null : urs.get(index);
                hasModified = savedInstanceState.getBoolean("hasModified");
            }

            lvUserRelation = (ListView) findViewById(R.id.lvUserRelation);
            // The adapter casts its context to View.OnClickListener for row clicks, which this
            // activity implements.
            adapter = new UserRelationAdapter(this, R.layout.user_relation_item, urs);
            lvUserRelation.setAdapter(adapter);
        } catch (Exception ex) {
            Log.e("UserRelationActivity", ex.getMessage(), ex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("userRelations", (Serializable) urs);
        outState.putInt("index", urs.indexOf(ur));
        outState.putBoolean("hasModified", hasModified);
    }

    @Override
    public void onBackPressed() {
        // 系统返回键同标题栏返回，带回修改后的联系人
        if (hasModified) {
            setResult(RESULT_OK, new Intent().putExtra("userRelations", (Serializable) urs));
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.add, menu);
        } catch (Exception ex) {
            Log.e("UserRelationActivity", ex.getMessage(), ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // With no change no result is set, so the caller sees RESULT_CANCELED and
                    // keeps its own list.
                    if (hasModified) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userRelations", (Serializable) urs);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                    return true;
                case R.id.action_add:
                    // A new relation needs an owner id; without userId the action is ignored but
                    // still consumed.
                    if (!Utils.isEmpty(userId)) {
                        // Clearing ur marks the coming edit result as a new row to append.
                        ur = null;
                        doEdit(ur);
                    }
                    return true;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e("UserRelationActivity", ex.getMessage(), ex);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        try {
            // The adapter tags both row views with their UserRelation, so the clicked item is read
            // back from the tag.
            switch (v.getId()) {
                case R.id.btnDel:
                    Button btn = (Button) v;
                    ur = (UserRelation) btn.getTag();
                    if (ur != null) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setIcon(android.R.drawable.ic_dialog_info);
                        dialog.setTitle("确认");
                        dialog.setMessage("确定删除吗？");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // doDel gets the row that this tap stored in ur.
                                    doDel(ur);
                                } catch (Exception ex) {
                                    Log.e("UserRelationActivity", ex.getMessage(), ex);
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
                case R.id.tvRelationInfo:
                    TextView tv = (TextView) v;
                    ur = (UserRelation) tv.getTag();
                    if (ur != null) {
                        doEdit(ur);
                    }
                    break;
            }
        } catch (Exception ex) {
            Log.e("UserRelationActivity", ex.getMessage(), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EDIT_RELATION:
                if (resultCode == RESULT_OK) {
                    try {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Serializable t = bundle.getSerializable("userRelation");
                            if (t != null) {
                                UserRelation ret = (UserRelation) t;

                                // ur still holds the tapped row, so its position in urs is
                                // overwritten with the returned object; a null ur means the result
                                // came from the add action.
                                if (ur != null) {
                                    int index = urs.indexOf(ur);
                                    urs.set(index, ret);
                                } else {
                                    urs.add(ret);
                                }

                                adapter.notifyDataSetChanged();
                                hasModified = true;
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("UserRelationActivity", ex.getMessage(), ex);
                    }
                }
                break;
        }
    }

    private void doDel(final UserRelation ur) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", String.valueOf(ur.getId())));
        HttpUtil.doPost(this, "删除中", "/hw/userRelationService/del.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                int ret = 0;
                try {
                    if (!Utils.isEmpty(response)) {
                        // The server answers with a number and a positive value means the delete
                        // happened; an empty reply leaves 0 and fails, and a non-numeric one
                        // throws into the catch below.
                        ret = Integer.parseInt(response);
                    }
                    if (ret > 0) {
                        // The row leaves the local list only after the server confirms, keeping
                        // list and server in step.
                        urs.remove(ur);
                        adapter.notifyDataSetChanged();
                        hasModified = true;
                    } else {
                        Utils.alert(UserRelationActivity.this, "提示", "删除失败");
                    }
                } catch (Exception ex) {
                    Log.e("UserRelationActivity", ex.getMessage(), ex);

                    Utils.alert(UserRelationActivity.this, "错误", "删除失败：" + ex.getMessage());
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e("UserRelationActivity", ex.getMessage(), ex);

                // Errors that Utils.isConnectError flags are only logged, with no alert.
                if(!Utils.isConnectError(ex)) {
                    Utils.alert(UserRelationActivity.this, "服务端错误", "删除失败：" + ex.getMessage());
                }
            }
        });
    }

    /**
     * A null ur is put in the bundle to open the edit screen for a new relation; userId is always
     * passed along.
     */
    private void doEdit(UserRelation ur) {
        Intent intent = new Intent(this, UserRelationEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putSerializable("userRelation", ur);
        intent.putExtras(bundle);
        startActivityForResult(intent, EDIT_RELATION);
    }
}
