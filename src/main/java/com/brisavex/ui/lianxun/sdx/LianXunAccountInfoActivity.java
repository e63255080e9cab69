/*
 * Shows a customer's basic account information, lets the editable fields be changed, and sends
 * changes over one of two trade connections chosen by the "from_where" extra. initViews collects
 * every TextView and EditText in layout order. It loads labels and field keys from the trade
 * config and writes the labels into the TextViews; initData then sends query 32. The reply fills
 * each EditText from the field key at the same index and builds the education, occupation and
 * honesty-type spinners from option strings in the reply. The update button packs fixed EditText
 * positions and the current spinner keys into an update request, and reply 33 triggers a fresh
 * query.
 */
package com.brisavex.ui.lianxun.sdx;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.UpdateAccountInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 客户信息界面
 */
public class LianXunAccountInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Loaded from the app's trade config the first time loadFieldKeys runs.
     */
    private MIniFile iniFile = null;

    /**
     * fieldKeys holds only the keys backed by an EditText, in config order, so fieldKeys index i
     * drives editTexts index i in fillFields. fieldValues holds every label, including those of
     * the dropdown fields, and matches textViews by index.
     */
    private List<Integer> fieldKeys = new ArrayList<Integer>();
    private List<String> fieldValues = new ArrayList<>();

    /**
     * Filled by collectInputViews in depth-first layout order; the fixed indices 4 to 10, 16 and
     * 17 used elsewhere depend on that order.
     */
    private List<TextView> textViews = new ArrayList<TextView>();
    private List<EditText> editTexts = new ArrayList<EditText>();
    private List<Spinner> spinners = new ArrayList<>();
    private Spinner spinnerEducation;
    private Spinner spinnerOccupation;
    private Spinner spinnerHonestType;
    private ScrollView scrollView;
    private Button updateButton;
    private List<KeyValue> educationItems = new ArrayList<>();
    private List<String> educationSelections = new ArrayList<>();
    /**
     * Each cur pair holds one spinner's current option: key is the code sent to the server, value
     * the label shown. parseOptions sets them from the reply, and the spinner listener replaces
     * them on selection.
     */
    private KeyValue curEducation = new KeyValue();
    private List<KeyValue> occupationItems = new ArrayList<>();
    private List<String> occupationSelections = new ArrayList<>();
    private KeyValue curOccupation = new KeyValue();
    private List<KeyValue> honestItems = new ArrayList<>();
    private List<String> honestSelections = new ArrayList<>();
    private KeyValue curHonest = new KeyValue();

    /**
     * Lets the honesty-type spinner's first selection callback only hide the row view instead of
     * updating curHonest.
     */
    private boolean isFirst = true;

    /**
     * Snapshot of the editable fields, refreshed at the end of every fillFields.
     */
    private CanModifyField canModifyField = new CanModifyField();

    /**
     * The pattern "[0-9]*" also matches the empty string, so "" counts as numeric; "12" does, "1a"
     * does not.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Education and occupation are copied into new KeyValue objects, so later spinner changes to
     * curEducation and curOccupation do not alter the snapshot.
     */
    private void collectModifyFields(){
        canModifyField.mobile = editTexts.get(4).getText().toString();
        canModifyField.email = editTexts.get(5).getText().toString();
        canModifyField.address = editTexts.get(6).getText().toString();
        canModifyField.zip = editTexts.get(7).getText().toString();
        canModifyField.duty = editTexts.get(8).getText().toString();
        KeyValue edu = new KeyValue();
        edu.key = curEducation.key;
        edu.value = curEducation.value;
        canModifyField.education = edu;
        KeyValue vocation = new KeyValue();
        vocation.key = curOccupation.key;
        vocation.value = curOccupation.value;
        canModifyField.vocation = vocation;
        canModifyField.investor = editTexts.get(9).getText().toString();
        canModifyField.beneficiary = editTexts.get(10).getText().toString();
    }

    /**
     * Reads the entry count from "cn", then entries "c1" to "cN". Each entry yields a label via
     * STD.getValue(value, 1, ',') and a key from piece 3, split again on ':'. For example, keys
     * 161, 165 and 156 give fieldKeys [161, 156] and three labels, so key 156 fills the second
     * EditText.
     */
    private void loadFieldKeys(){
        if (iniFile == null) {
            iniFile = qlMobileApp.getTradeCfg();
        }
        int count = iniFile.ReadInt("opt_期权客户基础信息", "cn", 0);
        fieldKeys.clear();
        String key;
        String value, fieldName;
        int filedKey;
        for (int i = 0; i < count; i++) {
            key = "c" + (i + 1);
            value = iniFile.ReadString("opt_期权客户基础信息", key, "");
            fieldName = STD.getValue(value, 1, ',');
            filedKey = STD.getValueInt(STD.getValue(value, 3, ','), 1,
                    ':');
            fieldValues.add(fieldName);
            L.i("AccountInfoActivity","filedKey:"+filedKey);
            //164、165、1991 使用下拉框，不对应输入框
            if(filedKey != 165 && filedKey != 164 && filedKey != 1991){
                fieldKeys.add(filedKey);
            }
        }
    }

    /**
     * 查询客户信息
     */
    private void queryAccountInfo() {
        // Extras must be present; a from_where other than 1 or 2 sends no request.
        Bundle extras = getIntent().getExtras();
        int fromWhere = extras.getInt("from_where");
        SdxInfo sdxInfo = new SdxInfo();
        // The handler is attached before sending so reply 32 reaches this activity's onMessage;
        // both branches take the account number and password of the chosen account.
        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = qlMobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            qlMobileApp.mTradeqqNet.setHandler(mHandler);
            TradeNetProcess.sendSdxInfoRequest32(qlMobileApp.mTradeqqNet, sdxInfo);
        } else if (fromWhere == 2) {
            AccountInfo.BasicInfo basicInfo = qlMobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            qlMobileApp.mTradegpNet.setHandler(mHandler);
            TradeNetProcess.sendSdxInfoRequest32(qlMobileApp.mTradegpNet, sdxInfo);
        }
    }

    /**
     * 修改客户信息
     */
    private void updateAccountInfo(){
        // Each text value is read from a fixed position in editTexts, so the layout must keep
        // those inputs in that order; the three coded fields come from the cur keys.
        UpdateAccountInfo input = new UpdateAccountInfo();
        input.mobile = editTexts.get(4).getText().toString();
        input.email = editTexts.get(5).getText().toString();
        input.address = editTexts.get(6).getText().toString();
        input.zip = editTexts.get(7).getText().toString();
        input.edu = curEducation.key;
        input.vocation = curOccupation.key;
        input.duty = editTexts.get(8).getText().toString();
        input.investor = editTexts.get(9).getText().toString();
        input.beneficiary = editTexts.get(10).getText().toString();
        input.honestyType = curHonest.key;
        input.honestyScore = editTexts.get(16).getText().toString();
        input.commonCode = editTexts.get(17).getText().toString();

        // Uses the same connection choice as queryAccountInfo. Reply 33 makes onMessage query
        // again, so the screen shows the stored values.
        Bundle extras = getIntent().getExtras();
        int fromWhere = extras.getInt("from_where");
        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = qlMobileApp.qqAccountInfo.mBasicInfo;
            input.faccount = basicInfo.ZJZH;
            input.tradePwd = basicInfo.PassWord;
            qlMobileApp.mTradeqqNet.setHandler(mHandler);
            if(qlMobileApp != null && qlMobileApp.mTradeqqNet != null){
                TradeNetProcess.sendUpdateAccountRequest(qlMobileApp.mTradeqqNet, input);
            }

        } else if (fromWhere == 2) {
            AccountInfo.BasicInfo basicInfo = qlMobileApp.gpAccountInfo.mBasicInfo;
            input.faccount = basicInfo.ZJZH;
            input.tradePwd = basicInfo.PassWord;
            qlMobileApp.mTradegpNet.setHandler(mHandler);
            if(qlMobileApp != null && qlMobileApp.mTradegpNet != null){
                TradeNetProcess.sendUpdateAccountRequest(qlMobileApp.mTradegpNet, input);
            }

        }
    }

    @Override
    protected void initData() {
        queryAccountInfo();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText("账户基础信息");

        textViews.clear();
        editTexts.clear();
        findViewById(R.id.btn_query_data).setOnClickListener(this);
        updateButton = (Button)findViewById(R.id.btn_update_data);
        updateButton.setOnClickListener(this);
        updateButton.setTag(0);
        scrollView = (ScrollView)findViewById(R.id.scrollView);

        // Each spinner gets its own listener carrying the spinner's view id, which lookupCode uses
        // to pick the matching option list.
        spinnerEducation = (Spinner)findViewById(R.id.spinner_education);
        spinnerEducation.setOnItemSelectedListener(new MyOnItemClickSelectedListener(R.id.spinner_education));
        spinnerOccupation = (Spinner)findViewById(R.id.spinner_occupation);
        spinnerOccupation.setOnItemSelectedListener(new MyOnItemClickSelectedListener(R.id.spinner_occupation));
        spinnerHonestType = (Spinner)findViewById(R.id.spinner_honest_type);
        spinnerHonestType.setOnItemSelectedListener(new MyOnItemClickSelectedListener(R.id.spinner_honest_type));

        // Order matters: fillFields treats spinner 0 as education, 1 as occupation and 2 as
        // honesty type.
        spinners.clear();
        spinners.add(spinnerEducation);
        spinners.add(spinnerOccupation);
        spinners.add(spinnerHonestType);

        ViewGroup viewGroup = (LinearLayout)findViewById(R.id.line_account_content);
        // Views must be collected before labels are assigned, and the loop below needs at least as
        // many TextViews as config labels.
        collectInputViews(viewGroup);

        loadFieldKeys();
        int i = 0;
        for (String value : fieldValues)
        {
            textViews.get(i).setText(value);
            ++i;
        }
    }


    @Override
    protected void initListeners() {

    }

    @Override
    protected void initIntentData() {

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Reloads the config keys and queries again; onMessage dismisses this progress dialog when
        // the next message arrives.
        if(vId == R.id.btn_query_data){
            showProgress("请稍等,正在加载中...");
            fieldKeys.clear();
            loadFieldKeys();
            queryAccountInfo();
            scrollView.fullScroll(View.FOCUS_DOWN);
        }else if(vId == R.id.btn_update_data){
            showProgress("请稍等...");
            updateAccountInfo();
            scrollView.fullScroll(View.FOCUS_DOWN);
        }

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.lianxun_activity_account_info);
    }

    private void collectInputViews(ViewGroup viewGroup){
        View view;
        // Recurses into every ViewGroup and sorts leaf views by simple class name, so subclasses
        // whose names contain "TextView" or "EditText" are also collected; other leaf views are
        // skipped.
        for(int i = 0, j = viewGroup.getChildCount(); i < j; ++i){
            view = viewGroup.getChildAt(i);
            if(view instanceof ViewGroup){
                collectInputViews((ViewGroup) view);
            }else{
                String className = view.getClass().getSimpleName();
                if(className.contains("TextView"))
                    textViews.add((TextView) view);
                else if(className.contains("EditText"))
                    editTexts.add((EditText) view);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        dismissProgress();
        switch (msg.what) {
            case 100:{
                int taskId =  msg.arg1;
                switch (taskId){
                    // arg1 identifies the task: 32 is the query reply and 33 the update reply.
                    case 32:{
                        MDBFNew mdbfn = (MDBFNew) msg.obj;
                        fillFields(mdbfn);
                        break;
                    }
                    case 33:{
                        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                        queryAccountInfo();
                        break;
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    private void fillFields(MDBFNew mdbfn){
        // editTexts must have at least as many entries as fieldKeys, since the two are matched by
        // index.
        int k, size = fieldKeys.size();
        for(int i = 0; i < size; ++i){
            k = fieldKeys.get(i);
            String value = mdbfn.getString(k);
            if(k == 161){
                editTexts.get(i).setText(value);
            }else if(k == 156){
                editTexts.get(i).setText(value);
            }else if(k == 1987 || k == 1988){
                if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())){
                    editTexts.get(i).setEnabled(false);
                    editTexts.get(i).setBackgroundResource(R.drawable.bg_text_enabled);
                    editTexts.get(i).setText(value);
                }else{
                    editTexts.get(i).setEnabled(true);
                    editTexts.get(i).setBackgroundResource(R.drawable.bg_text_can_enabled);
                }
            }else{
                editTexts.get(i).setText(value);
            }
        }

        // The option lists are cleared before parsing so refills do not duplicate entries. The cur
        // pairs are not reset, so an empty option string keeps their previous key and value.
        String educations = mdbfn.getString(165);
        educationItems.clear();
        educationSelections.clear();
        parseOptions(educations, curEducation, educationItems, educationSelections);
        String occupations = mdbfn.getString(164);//职业
        occupationItems.clear();
        occupationSelections.clear();
        parseOptions(occupations, curOccupation, occupationItems, occupationSelections);
        String honests = mdbfn.getString(1991);//诚信类别
        honestItems.clear();
        honestSelections.clear();
        parseOptions(honests, curHonest, honestItems, honestSelections);

        // ii follows the order of the spinners list built in initViews.
        int ii = 0;
        for(Spinner spinner : spinners){
            ArrayAdapter<String> arrayAdapter;
            if(ii == 0)
                arrayAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_list_item_1, educationSelections);
            else if(ii == 1)
                arrayAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_list_item_1, occupationSelections);
            else
                arrayAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_list_item_1, honestSelections);

            arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            spinner.setAdapter(arrayAdapter);
            if(ii == 0)
                spinner.setSelection(findSelection(curEducation, educationSelections));
            else if(ii == 1)
                spinner.setSelection(findSelection(curOccupation, occupationSelections));
            else {
                // With no current honesty key, the spinner and EditTexts 16 and 17 are disabled
                // and given the disabled background. Otherwise all three are enabled and the
                // spinner is set to the current value.
                if(TextUtils.isEmpty(curHonest.key)){
                    spinner.setEnabled(false);
                    editTexts.get(16).setEnabled(false);
                    editTexts.get(17).setEnabled(false);
                    editTexts.get(16).setBackgroundResource(R.drawable.bg_text_enabled);
                    editTexts.get(17).setBackgroundResource(R.drawable.bg_text_enabled);
                }else{
                    spinner.setEnabled(true);
                    editTexts.get(16).setEnabled(true);
                    editTexts.get(17).setEnabled(true);
                    editTexts.get(16).setBackgroundResource(R.drawable.bg_text_can_enabled);
                    editTexts.get(17).setBackgroundResource(R.drawable.bg_text_can_enabled);
                    spinner.setSelection(findSelection(curHonest, honestSelections));
                }
            }
            ++ii;
        }

        // Runs last so the snapshot holds the values just filled in.
        collectModifyFields();
    }

    /**
     * Returns the index of the label equal to keyValue.value, or 0 when the value is empty or
     * absent. For value "硕士" in ["本科", "硕士"] it returns 1.
     */
    private int findSelection(KeyValue keyValue, List<String> selections){
        if(TextUtils.isEmpty(keyValue.value))
            return 0;
        for(int i = 0; i < selections.size(); ++i){
            String v = selections.get(i);
            if(keyValue.value.equals(v))
                return i;
        }
        return 0;
    }

    /**
     * Maps a displayed label back to its code through the option list of the given spinner id; an
     * unknown label gives "". An empty honesty-type label gives "-1", which the listener treats as
     * no choice.
     */
    private String lookupCode(int id, String selection){
        String code = "";
        if(id == R.id.spinner_education){
            for(KeyValue item : educationItems){
                if(selection.equals(item.value)){
                    code = item.key;
                    break;
                }
            }
        }else if(id == R.id.spinner_occupation){
            for(KeyValue item : occupationItems){
                if(selection.equals(item.value)){
                    code = item.key;
                    break;
                }
            }
        }else if(id == R.id.spinner_honest_type){
            if(TextUtils.isEmpty(selection)){
                code = "-1";
            }else {
                for (KeyValue item : honestItems) {
                    if (selection.equals(item.value)) {
                        code = item.key;
                        break;
                    }
                }
            }
        }else {
            code = "";
        }
        return code;
    }

    /**
     * Expects "current|label,code|label,code". The first segment becomes curKeyValue.key only if
     * numeric. Each later segment adds an item and a label, and the label whose code equals the
     * current key becomes curKeyValue.value. For example, "2|本科,1|硕士,2" gives items (1, 本科) and
     * (2, 硕士), selections [本科, 硕士], and current key 2 with value 硕士.
     */
    private void parseOptions(String originData, KeyValue curKeyValue, List<KeyValue> items, List<String> selections) {
        if(TextUtils.isEmpty(originData))
            return;

        String[] optionsValues = originData.split("\\|");
        int i = 0;
        for (String value : optionsValues) {
            KeyValue item = new KeyValue();
            if(i == 0){
                if(isNumeric(value)){
                    curKeyValue.key = value;
                }
            }else{
                String[] keyValueArr = value.split(",");
                // A segment without a comma throws ArrayIndexOutOfBoundsException here.
                item.key = keyValueArr[1];
                item.value = keyValueArr[0];
                selections.add(item.value);
                if(!StringUtils.isEmpty(curKeyValue.key) && curKeyValue.key.equals(item.key)){
                    curKeyValue.value = item.value;
                }
                items.add(item);
            }
            ++i;
        }
    }

    /**
     * Pairs a server code (key) with its display label (value).
     */
    public static class KeyValue {
        public String key;
        public String value;

        @Override
        public String toString() {
            return "KeyValue{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * 可修改的字段
     */
    public class CanModifyField {
        public String mobile;//手机
        public String email;//邮箱
        public String address;//地址
        public String zip;//邮编
        public KeyValue education;//学历
        public KeyValue vocation;//职业
        public String duty;//职务名称
        public String investor;//实际投资者
        public String beneficiary;//最终受益人

        public CanModifyField() {
            new KeyValue();
            new KeyValue();
        }
    }


    /**
     * id holds the spinner's view id. onItemSelected has its own id parameter (the row id), so the
     * field is read as this.id.
     */
    protected class MyOnItemClickSelectedListener implements AdapterView.OnItemSelectedListener {
        private int id;

        public MyOnItemClickSelectedListener(int _id){
            id = _id;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selection = parent.getItemAtPosition(position).toString();
            String code = lookupCode(this.id, selection);
            // A selection whose label has no code is ignored, leaving curEducation or
            // curOccupation unchanged.
            if(this.id == R.id.spinner_education){
                if(!TextUtils.isEmpty(code)){
                    curEducation.value = selection;
                    curEducation.key = lookupCode(this.id, selection);
                }
            }else if(this.id == R.id.spinner_occupation){
                if(!TextUtils.isEmpty(code)){
                    curOccupation.value = selection;
                    curOccupation.key = lookupCode(this.id, selection);
                }
            }else if(this.id == R.id.spinner_honest_type){
                // isFirst is shared by the whole activity, so only the first honesty-type callback
                // just hides the selected row view. Later callbacks show it again, ignore the "-1"
                // code of an empty label and store the selection in curHonest.
                if(isFirst){
                    view.setVisibility(View.INVISIBLE);
                    isFirst = false;
                }else{
                    view.setVisibility(View.VISIBLE);
                    if("-1".equals(code))
                        return;
                    curHonest.value = selection;
                    curHonest.key = lookupCode(this.id, selection);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
