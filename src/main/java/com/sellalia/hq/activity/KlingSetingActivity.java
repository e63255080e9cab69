/*
 * Builds every setting row in code inside the plain list layout and saves the whole
 * KlineSetingInfor back to preferences as JSON after each single change, so no save step exists
 * and leaving keeps what was ticked. initData relies on the two flags that initIntentData reads:
 * they decide which period's lists are edited and whether the rights group is built at all. The
 * three period lookups share one mapping from period code to fields, and it must stay the same in
 * all three so that names, switches and the shown list belong to one period.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * K线设置: the moving averages (MA) of the period shown (the day's when opened from the trend,
 * extra isFromTren), the high/low marks and, where the code supports it (extra supportQfq), the
 * rights adjustment: 前复权 (powerType "0"), 后复权 ("1"), 不复权 ("2"). Each change is saved to
 * k_setingdata at once, which the chart reads on its next draw.
 */
public class KlingSetingActivity extends BaseActivity {
    /**
     * The order matters: each label's index is the powerType string stored for it, and its radio
     * id is that index plus one.
     */
    public static final String[] POWER_TYPES = {"前复权", "后复权", "不复权"};
    private boolean isFromTren;
    private boolean supportQfq;
    /**
     * The settings loaded from preferences. The listeners change this object in place and save()
     * writes it out whole.
     */
    private KlineSetingInfor setting;
    /**
     * The period code whose MA lists are edited. 1 falls to the day lists through the default
     * branches.
     */
    private int period;
    private LinearLayout content;

    @Override
    protected void initIntentData() {
        isFromTren = getIntent().getBooleanExtra("isFromTren", false);
        supportQfq = getIntent().getBooleanExtra("supportQfq", false);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_plain_list);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.ql_kline_setting);
        content = findViewById(R.id.ll_content);
    }

    @Override
    protected void initData() {
        // A missing preference makes Gson return null, and the defaults below cover that case.
        setting = new Gson().fromJson(SPUtils.getInstance(this).getString("k_setingdata"), KlineSetingInfor.class);
        if (setting == null) {
            setting = new KlineSetingInfor();
        }
        // Opened from the trend, the day lists are edited, whatever period the chart last saved.
        period = isFromTren ? 1 : setting.period;
        label("均线 (MA)");
        List<String> names = names(period);
        boolean[] open = open(period);
        // The loop is bounded by both sizes, so a names list and a switch array of unequal length
        // cannot index past the shorter one.
        for (int i = 0; i < names.size() && i < open.length; i++) {
            CheckBox box = new CheckBox(this);
            box.setText("MA" + names.get(i));
            box.setChecked(open[i]);
            final int index = i;
            box.setOnCheckedChangeListener((v, checked) -> {
                // The switch is written into the settings' own array, so the saved JSON carries
                // it.
                open[index] = checked;
                List<String> shown = openList(period);
                // The shown list is rebuilt from scratch in names order. With names 5, 10, 20 and
                // only the first and third on, it becomes [5, 20], whatever order they were ticked
                // in.
                shown.clear();
                for (int j = 0; j < names.size(); j++) {
                    if (open[j]) {
                        shown.add(names.get(j));
                    }
                }
                save();
            });
            content.addView(box);
        }
        CheckBox point = new CheckBox(this);
        point.setText("标注最高价和最低价");
        // The value is stored as the strings "1" and "0". Any other stored value shows as
        // unchecked.
        point.setChecked("1".equals(setting.isSetingPoint));
        point.setOnCheckedChangeListener((v, checked) -> {
            setting.isSetingPoint = checked ? "1" : "0";
            save();
        });
        content.addView(point);
        if (supportQfq) {
            label("复权");
            RadioGroup group = new RadioGroup(this);
            for (int i = 0; i < POWER_TYPES.length; i++) {
                RadioButton button = new RadioButton(this);
                // The ids are index plus one, so id 1 is 前复权 with powerType "0". The listener
                // below subtracts the one again.
                button.setId(i + 1);
                button.setText(POWER_TYPES[i]);
                group.addView(button);
            }
            // The group is checked before its listener is attached, so opening the screen does not
            // rewrite the stored value.
            group.check(parse(setting.powerType) + 1);
            group.setOnCheckedChangeListener((g, id) -> {
                setting.powerType = String.valueOf(id - 1);
                save();
            });
            content.addView(group);
        }
    }

    /**
     * Clamps to 0..2: "5" gives 2, "-1" gives 0, and null or non-numeric text gives 0 through
     * NumberFormatException.
     */
    private static int parse(String powerType) {
        try {
            return Math.max(0, Math.min(POWER_TYPES.length - 1, Integer.parseInt(powerType)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void label(String text) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setPadding(0, 24, 0, 8);
        content.addView(label);
    }

    /**
     * The entire settings object is written, so each change is saved together with everything else
     * that was loaded.
     */
    private void save() {
        SPUtils.getInstance(this).putString("k_setingdata", new Gson().toJson(setting));
    }

    /** The MA periods to pick from, their switches and the shown list, of a K-line period. */
    private List<String> names(int period) {
        // Period codes map to fields: 4 5-minute, 6 15-minute, 7 30-minute, 5 60-minute, 2 week, 3
        // month, 12 year, and any other code the day fields.
        switch (period) {
            case 4: return setting.itemList5MinuteName;
            case 6: return setting.itemList15MinuteName;
            case 7: return setting.itemList30MinuteName;
            case 5: return setting.itemList60MinuteName;
            case 2: return setting.itemListWeekName;
            case 3: return setting.itemListMonthName;
            case 12: return setting.itemListYearName;
            default: return setting.itemListDayName;
        }
    }

    private boolean[] open(int period) {
        switch (period) {
            case 4: return setting.isOpen5Minute;
            case 6: return setting.isOpen15Minute;
            case 7: return setting.isOpen30Minute;
            case 5: return setting.isOpen60Minute;
            case 2: return setting.isOpenWeek;
            case 3: return setting.isOpenMonth;
            case 12: return setting.isOpenYear;
            default: return setting.isOpenDay;
        }
    }

    private List<String> openList(int period) {
        List<String> list;
        switch (period) {
            case 4: list = setting.openItemList5Minute; break;
            case 6: list = setting.openItemList15Minute; break;
            case 7: list = setting.openItemList30Minute; break;
            case 5: list = setting.openItemList60Minute; break;
            case 2: list = setting.openItemListWeek; break;
            case 3: list = setting.openItemListMonth; break;
            case 12: list = setting.openItemListYear; break;
            default: list = setting.openItemListDay; break;
        }
        // A null list becomes a fresh empty list, so callers can clear and add without a null
        // check.
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    public void onMessage(Message msg) {
    }
}
