/*
 * A picker screen that lists the app's menu entries in a fixed four-bucket order and returns the
 * tapped row's position to the caller. start() puts the current code into the "code" extra and
 * launches for a result. initData reads that extra, builds the ordered list through sortMenus and
 * binds it with a QuickAdapter, which colours the matching row in the theme colour. A row tap sets
 * RESULT_OK with the row position and finishes; the back view finishes without setting a result.
 */
package com.brisavex.policy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QLPolicyTitleActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView backView;
    private ListView listView;

    private QuickAdapter<TypeTmenu> adapter;
    private String selectedCode;
    private int normalTitleColor;
    private int normalXzColor;

    /**
     * startActivityForResult exists only on Activity, so the screen is launched only when context
     * is one; the caller then gets requestCode back in its onActivityResult.
     */
    public static void start(Context context, String selectedCode, int requestCode){
        Intent intent = new Intent(context, QLPolicyTitleActivity.class);
        intent.putExtra("code", selectedCode);
        boolean flag = context instanceof Activity;
        if (!flag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (flag) {
            ((Activity) context).startActivityForResult(intent,requestCode);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_title);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initIntentData() {
    }

    @Override
    protected void initData() {
        titleView.setText("选择期权标的");
        selectedCode = getIntent().getStringExtra("code");
        // A throwaway row is inflated without attaching it to the list, only to read the layout's
        // default text colours. Recycled rows that were painted in the theme colour need these
        // colours in convert's else branch to be reset.
        View rowTemplate = LayoutInflater.from(this).inflate(R.layout.ql_item_listview_qqbd_stratege, listView, false);
        normalTitleColor = ((TextView) rowTemplate.findViewById(R.id.tv_listtitle)).getCurrentTextColor();
        normalXzColor = ((TextView) rowTemplate.findViewById(R.id.tv_listXz)).getCurrentTextColor();
        // The adapter gets the already ordered list, so an adapter position and an index into that
        // list are the same number.
        adapter = new QuickAdapter<TypeTmenu>(this,R.layout.ql_item_listview_qqbd_stratege,sortMenus(qlMobileApp.mTMenu.menuList)) {
            @Override
            protected void convert(BaseAdapterHelper helper, TypeTmenu typeTmenu) {
                helper.setText(R.id.tv_listtitle, typeTmenu.code);
                helper.setText(R.id.tv_listXz, typeTmenu.name);
                // A null or empty selectedCode highlights no row; otherwise every row whose code
                // equals it is coloured.
                if(!TextUtils.isEmpty(selectedCode) && selectedCode.equals(typeTmenu.code)){
                    helper.setTextColor(R.id.tv_listtitle, getResources().getColor(R.color.ql_page_theme_color));
                    helper.setTextColor(R.id.tv_listXz, getResources().getColor(R.color.ql_page_theme_color));
                } else {
                    helper.setTextColor(R.id.tv_listtitle, normalTitleColor);
                    helper.setTextColor(R.id.tv_listXz, normalXzColor);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Splits menus into four buckets and concatenates them: zqlb 5 with market 1, zqlb 5 with
     * other markets, other zqlb with market 1, then the rest. Each bucket uses TypeTmenu's natural
     * ordering. Null entries and entries where StringUtils.isEmpty(name) is true are dropped. Null or
     * empty input gives an empty list.
     */
    private List<TypeTmenu> sortMenus(List<TypeTmenu> tmenus){
        List<TypeTmenu> menus = new ArrayList<>();
        TypeTmenu typeTmenu1=null;
        TypeTmenu typeTmenu2=null;
        List<TypeTmenu> list1 = new ArrayList<>();
        List<TypeTmenu> list2 = new ArrayList<>();
        List<TypeTmenu> list3 = new ArrayList<>();
        List<TypeTmenu> list4 = new ArrayList<>();
        // A null or empty input leaves all four buckets empty, and the method returns an empty
        // list.
        if(tmenus!=null && tmenus.size()>0){
            for (TypeTmenu menu : tmenus) {
                if (menu == null || StringUtils.isEmpty(menu.name)) {
                    continue;
                }
                if (menu.zqlb == 5) {
                    if (menu.market == 1) {
                        list1.add(menu);
                        // If several market-1 entries carry this code, typeTmenu1 ends up holding
                        // the last one in input order.
                        if ("510300".equals(menu.code)) {
                            typeTmenu1 = menu;
                        }
                    } else {
                        // This entry is held aside instead of going to list2. If it appears more
                        // than once, only the last one is kept and the earlier ones are not placed
                        // in any bucket.
                        if ("159919".equals(menu.code)) {
                            typeTmenu2 = menu;
                        } else {
                            list2.add(menu);
                        }
                    }
                } else {
                    if (menu.market == 1) {
                        list3.add(menu);
                    } else {
                        list4.add(menu);
                    }
                }
            }
        }
        // list1 is sorted before the held entry is inserted, so that entry keeps its slot right
        // after 510300. For example, sorted [A, 510300, B] gives index 1, and the insert at 2
        // yields [A, 510300, 159919, B]. If 510300 is missing, the entry goes into list2 and is
        // sorted there.
        Collections.sort(list1);
        if (typeTmenu2 != null) {
            if (typeTmenu1 != null) {
                int index = -1;
                for (int i = 0; i < list1.size(); i++) {
                    TypeTmenu menu = list1.get(i);
                    if (menu != null && !StringUtils.isEmpty(menu.code)) {
                        if (TextUtils.equals("510300", menu.code)) {
                            index = i;
                        }
                    }
                }
                if (index != -1) {
                    // When 510300 is last, add() appends, which puts the entry in the same place
                    // that add(index + 1) would.
                    if (index == list1.size() - 1) {
                        list1.add(typeTmenu2);
                    } else {
                        list1.add(index + 1, typeTmenu2);
                    }
                }
            } else {
                list2.add(typeTmenu2);
            }
        }
        Collections.sort(list2);
        Collections.sort(list3);
        Collections.sort(list4);

        if (list1.size() > 0) {
            menus.addAll(list1);
        }
        if (list2.size() > 0) {
            menus.addAll(list2);
        }
        if (list3.size() > 0) {
            menus.addAll(list3);
        }
        if (list4.size() > 0) {
            menus.addAll(list4);
        }
        return menus;
    }

    @Override
    public void onClick(View v) {
        // Only backView is registered with this listener, so any click here finishes without
        // setResult, and the caller receives RESULT_CANCELED.
        finish();
    }

    /**
     * The returned position is an index into the sorted list. A caller can map it back only by
     * building its own list with the same ordering.
     */
    private AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        //列表中点击效果改变
        ((TextView) view.findViewById(R.id.tv_listtitle)).setTextColor(getResources().getColor(R.color.ql_page_theme_color));
        ((TextView) view.findViewById(R.id.tv_listXz)).setTextColor(getResources().getColor(R.color.ql_page_theme_color));
        // 把选择了哪一项返回给调用的Activity
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    };

    @Override
    public void onMessage(Message message) {

    }


}
