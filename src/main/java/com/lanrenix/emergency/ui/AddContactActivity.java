/*
 * Lets the user edit a list of emergency contacts and send the whole list to the server. onCreate
 * first fills listContacts with one blank contact so an input row shows at once, and attaches
 * ContactAdapter. It then posts the stored clientId to fetch the saved contacts and swaps the
 * fetched list in. ContactAdapter draws one editable row per contact plus a trailing add row, and
 * its listeners write each edit straight back into listContacts. Pressing save turns listContacts
 * into a JSON array and posts it with the clientId; a reply code of "1" closes the screen.
 */
package com.lanrenix.emergency.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanrenix.emergency.R;
import com.lanrenix.emergency.callback.StringCallBack;
import com.lanrenix.emergency.mgr.ContactsListMgr;
import com.lanrenix.emergency.mgr.LoginResultMgr;
import com.lanrenix.emergency.mgr.RegResultMgr;
import com.lanrenix.emergency.model.Appuser;
import com.lanrenix.emergency.model.ContactItemBean;
import com.lanrenix.emergency.model.LoginResultBean;
import com.lanrenix.emergency.model.RegResultBean;
import com.lanrenix.emergency.ui.base.BaseActivity;
import com.lanrenix.emergency.utils.HttpUtils;
import com.lanrenix.emergency.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增、修改应急联系人
 */
public class AddContactActivity extends BaseActivity{
    private ListView lvContacts;
    private Button btnSave;
    /**
     * Shared by the adapter, the row listeners and the save button. The whole list is replaced
     * when the server list arrives, so every reader goes through this field on each use instead of
     * holding its own reference.
     */
    private List<ContactItemBean> listContacts;
    private ContactAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        // initData must run before initView, because initView hands the adapter created there to
        // the ListView.
        initData();
        initView();
        // Runs last, after the adapter is attached, because its success callback calls
        // adapter.notifyDataSetChanged().
        requestDatas();//向后台从新请求应急联系人数据
    }

    private void initData(){
        // This call only builds three sample contacts and logs them; it does not change
        // listContacts or contact the server.
        saveContacts();
        listContacts = new ArrayList<>();
        ContactItemBean ctItem = new ContactItemBean();
        ctItem.setName("");
        ctItem.setRelation("");
        ctItem.setTel("");
        // The single blank entry gives the list one input row plus the add row until the server
        // reply replaces it.
        listContacts.add(ctItem);
        adapter = new ContactAdapter();
    }

    private void initView(){
        btnSave = (Button) findViewById(R.id.btnSave);
        // Clicks on the save button arrive in this activity's onClick, which matches them by view
        // id.
        btnSave.setOnClickListener(this);
        lvContacts = (ListView) findViewById(R.id.lvContacts);
        lvContacts.setAdapter(adapter);
    }

    /**
     * 自动登陆操作
     */
    private void autoLogin(){
        String loginName = SPUtils.getString(this, "loginName", "");
        String password = SPUtils.getString(this, "password", "");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("loginName", loginName);
        paramsMap.put("password", password);
        showProgressDialog("已注册成功，正在登录，请稍候");
            HttpUtils.httpPost(AddContactActivity.this, "https://app.emergency.example/YJGL/app/loginOn.do", paramsMap, new StringCallBack.HttpCallBack() {
                @Override
                public void httpfalse(String result) {// 登陆失败，设置一个登陆状态标志，以便自动登陆
                    Log.i("Emergency", result);
                    dismissProgressDialog();
                    showToast("登录失败,连接服务器失败");
                    SPUtils.put(AddContactActivity.this, "login_state", 1);
                }

                @Override
                public void httpSucc(String result, Object request) {
                    Log.i("Emergency", result);
                    dismissProgressDialog();
                    try {
                        JSONObject obj = new JSONObject(result);
                        LoginResultBean loginResult = new LoginResultMgr(AddContactActivity.this).getModel(obj);
                        if (loginResult.getCode().equals("1")) {//成功登陆
                            showToast(loginResult.getDetail());
                            Appuser appuser = loginResult.getAppuser();
                            if (appuser != null) {
                                SPUtils.putString(AddContactActivity.this, "loginName", appuser.getLoginname());
                                SPUtils.putString(AddContactActivity.this, "name", appuser.getName());
                                SPUtils.putString(AddContactActivity.this, "clientId", appuser.getId());
                                SPUtils.putString(AddContactActivity.this, "portrait", appuser.getPortrait());
                                SPUtils.putInt(AddContactActivity.this, "login_state", 0);// 成功登陆后设置登陆成功标志
                                Log.i("Emergency", "loginName:" + appuser.getName());
                            }
                        } else {
                            showToast(loginResult.getDetail());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("登录失败,连接服务器失败");
                        SPUtils.put(AddContactActivity.this, "login_state", 1);

                    }
                }
            });
    }

    /**
     * 从服务器中获取联系人数据
     */
    private void requestDatas(){
        // The clientId saved in preferences after login tells the server whose contacts to return;
        // when none is saved, an empty string is sent.
        Map<String, String> paramsMap = new HashMap<>();
        String clientId = SPUtils.getString(this, "clientId", "");
        paramsMap.put("clientId", clientId);
        showProgressDialog("正在加载...");
        // Both callbacks below close the progress dialog, so it does not stay up after the request
        // ends, whether it succeeds or fails.
        HttpUtils.httpPost(this, "http://app.emergency.example/YJGL/app/getContactList.do", paramsMap, new StringCallBack.HttpCallBack() {
            @Override
            public void httpfalse(String result) {
                Log.i("Emergency", "getContactList result = ERROR!!!!!");
                dismissProgressDialog();
            }

            @Override
            public void httpSucc(String result, Object request) {
                dismissProgressDialog();
                try {
                    JSONArray array = new JSONArray(result);
                    // The reply must be a JSON array. ContactsListMgr turns it into a new list
                    // that replaces the blank placeholder. Because the adapter reads listContacts
                    // on every call, notifying it is enough to redraw with the new rows.
                    listContacts = new ContactsListMgr(AddContactActivity.this).getList(array);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not a JSON array ends up here and leaves the current list,
                    // including the blank placeholder, on screen.
                    showToast("获取失败,连接服务器失败");
                }
            }
        });
    }

    /**
     * 构造示例联系人数据并输出到日志
     */
    private void saveContacts(){
        JSONArray arr = new JSONArray();
        try {
            JSONObject contact1 = new JSONObject();
            contact1.put("tel", "13800000001");
            contact1.put("name", "陈某一");
            contact1.put("relation", "朋友");
            JSONObject contact2 = new JSONObject();
            contact2.put("tel", "13800000002");
            contact2.put("name", "陈某二");
            contact2.put("relation", "朋友");
            JSONObject contact3 = new JSONObject();
            contact3.put("tel", "13800000003");
            contact3.put("name", "陈某三");
            contact3.put("relation", "朋友");
            arr.put(contact1);
            arr.put(contact2);
            arr.put(contact3);
            Log.i("Emergency", arr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one JSON object with id, tel, name and relation for each contact, in list order. If a
     * put throws for one entry, that entry is logged and left out while the others are still
     * added. An empty list gives "[]".
     */
    private JSONArray listToJSONArray(List<ContactItemBean> list){
        JSONArray arr = new JSONArray();
        for (ContactItemBean contactItemBean : list){
            try {
                JSONObject obj = new JSONObject();
                obj.put("id",contactItemBean.getId());
                obj.put("tel",contactItemBean.getTel());
                obj.put("name",contactItemBean.getName());
                obj.put("relation",contactItemBean.getRelation());
                arr.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSave:
                // The list is serialized as it stands, so blank rows the user added but never
                // filled in are sent as well.
                JSONArray arr = listToJSONArray(listContacts);
                String contacts = arr.toString();
                Log.i("Emergency", contacts);
                saveContacts(contacts);
                break;
        }
    }

    /**
     * 将联系人保存到服务器数据库中
     *
     * @param contactJson 一个联系人列表所对应的json字符串,内容包括name,id,relation,tel
     */
    private void saveContacts(String contactJson) {
        // Sends the caller's JSON text unchanged as contactJson, next to the stored clientId.
        Map<String, String> paramsMap = new HashMap<>();
        String clientId = SPUtils.getString(this, "clientId", "");
        paramsMap.put("clientId", clientId);
        paramsMap.put("contactJson", contactJson);
        showProgressDialog("正在保存，请稍候");
        HttpUtils.httpPost(AddContactActivity.this, "http://app.emergency.example/YJGL/app/saveContact.do", paramsMap, new StringCallBack.HttpCallBack() {
            @Override
            public void httpfalse(String result) {
                Log.i("Emergency", "saveContact:"+result);
                dismissProgressDialog();
                showToast("保存失败,连接服务器失败");
            }

            @Override
            public void httpSucc(String result, Object request) {
                Log.i("Emergency", "saveContact:"+result);
                dismissProgressDialog();
                try {
                    JSONObject obj = new JSONObject(result);
                    RegResultBean regResult = new RegResultMgr(AddContactActivity.this).getModel(obj);
                    // Only code "1" closes the screen. Any other code shows the server's detail
                    // text and leaves the user's edits in place.
                    if (regResult.getCode().equals("1")) {//返回码为1代表保存成功
                        showToast(regResult.getDetail());
                        finish();
                    } else {
                        showToast(regResult.getDetail());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not a JSON object is treated as a failed save, and the
                    // screen stays open.
                    showToast("保存失败,连接服务器失败");
                }
            }
        });
    }
    /**
     * Row views are rebuilt from listContacts on each getView call, so the adapter keeps no row
     * state of its own.
     */
    @SuppressLint("ViewHolder")
    private class ContactAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Gives one row more than there are contacts, and the last row is the add button. For
            // example, 2 contacts give 3 rows: positions 0 and 1 are contacts and position 2 is
            // the add row.
            return listContacts.size() + 1;
        }

        @Override
        public ContactItemBean getItem(int position) {
            return listContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder = new ViewHolder();
            // A new cell is inflated every time and convertView is ignored. The text watchers and
            // click listeners below are therefore attached to fresh views and never pile up on a
            // reused one.
            View cellView = LayoutInflater.from(AddContactActivity.this).inflate(R.layout.contact_list_cell, null);
            viewHolder.llEt = (LinearLayout) cellView.findViewById(R.id.llEt);
            viewHolder.etName = (EditText) cellView.findViewById(R.id.etName);
            viewHolder.etRelation = (EditText) cellView.findViewById(R.id.etRelation);
            viewHolder.etTel = (EditText) cellView.findViewById(R.id.etTel);
            viewHolder.btnDel = (Button) cellView.findViewById(R.id.btnDel);
            viewHolder.btnAddMoreOne = (Button) cellView.findViewById(R.id.btnAddMoreOne);
            // A position at or past the list size can only be the trailing add row, since getCount
            // adds exactly one row.
            if (position >= listContacts.size()) {//隐藏联系人信息栏
                viewHolder.llEt.setVisibility(View.GONE);
                viewHolder.btnAddMoreOne.setVisibility(View.VISIBLE);
                viewHolder.btnAddMoreOne.setOnClickListener(new View.OnClickListener() {
                    //新增联系人。不提交到服务器端，
                    @Override
                    public void onClick(View view) {
                        //创建联系人条目
                        ContactItemBean ctItem = new ContactItemBean();
                        ctItem.setName("");
                        ctItem.setRelation("");
                        ctItem.setTel("");
                        // The new blank contact exists only in memory until save is pressed.
                        // notifyDataSetChanged draws its row above the add button.
                        listContacts.add(ctItem);
                        notifyDataSetChanged();
                    }
                });
            } else {
                viewHolder.llEt.setVisibility(View.VISIBLE);
                viewHolder.btnAddMoreOne.setVisibility(View.GONE);
                // ctItem is read here only to fill the fields; the listeners below look the item
                // up again by position when they fire.
                final ContactItemBean ctItem = listContacts.get(position);
                viewHolder.etName.setText(ctItem.getName());
                String relation = ctItem.getRelation();
                // The stored relation is an id, "family" or "friend", and the field shows its
                // label. Any other value, such as the empty string of a new contact, leaves the
                // field blank.
                if (relation.equals("family")){
                    viewHolder.etRelation.setText("家人");
                } else if (relation.equals("friend")){
                    viewHolder.etRelation.setText("朋友");
                }
                viewHolder.etTel.setText(ctItem.getTel());
                // The watchers are added after setText, so filling the fields from the bean does
                // not write back into the list. From here on, every keystroke replaces the
                // contact's name.
                viewHolder.etName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void afterTextChanged(Editable editable) {
                        String name = editable.toString();
                        //获取当前item
                        ContactItemBean ctItem = listContacts.get(position);
                        ctItem.setName(name);
                        listContacts.set(position,ctItem);
                    }
                });
                // The relation is picked from a dialog rather than typed. The chosen id is written
                // to the contact and its label to the field.
                viewHolder.etRelation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddContactActivity.this);
                        builder.setTitle("请选择");
                        String[] items = new String[]{"家人", "朋友"};
                        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // family is preselected and is also the fallback. For example,
                                // picking the second item (which = 1) stores "friend" and shows
                                // 朋友.
                                String relationId = "family";
                                switch (which){
                                    case 0:
                                        relationId = "family";
                                        viewHolder.etRelation.setText("家人");
                                        break;
                                    case 1:
                                        relationId = "friend";
                                        viewHolder.etRelation.setText("朋友");
                                        break;
                                }
                                //获取当前item
                                ContactItemBean ctItem = listContacts.get(position);
                                // The item is found by the position captured when this row was
                                // drawn.
                                ctItem.setRelation(relationId);
                                listContacts.set(position, ctItem);
                            }
                        });
                        // Cancel only closes the dialog and leaves the contact's relation
                        // unchanged.
                        builder.setNegativeButton("取消", null);
                        builder.show();
                    }
                });
                // Follows the same pattern as the name watcher, storing the typed text as the
                // phone number.
                viewHolder.etTel.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String tel = editable.toString();
                        //获取当前item
                        ContactItemBean ctItem = listContacts.get(position);
                        ctItem.setTel(tel);
                        listContacts.set(position,ctItem);
                    }
                });
                viewHolder.btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing an item shifts every later contact down one position.
                        // notifyDataSetChanged redraws all rows, so each new row's listeners
                        // capture the updated positions.
                        listContacts.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
            return cellView;
        }
    }

    /**
     * Holds one cell's views only while getView wires them up; it is never attached to the view.
     */
    class ViewHolder {
        LinearLayout llEt;
        EditText etName;
        EditText etTel;
        EditText etRelation;
        Button btnDel;
        Button btnAddMoreOne;
    }
}
