package com.sellalia.main.activity;

import com.sellalia.R;
import com.sellalia.utils.TextSizeUtils;

import java.util.Arrays;

/**
 * 字体大小: the size of the lists' text, stored for TextSizeUtils; the text below shows it.
 */
public class SetFontSizeActivity extends ChoicePageActivity {

    @Override
    protected void initData() {
        contentText.setText(R.string.ql_font_size_sample);
        TextSizeUtils.setTextSize(contentText, this, R.dimen.dimen_15);
        addChoices(getString(R.string.ql_font_size), Arrays.asList(getResources().getStringArray(R.array.ql_font_sizes)),
                TextSizeUtils.getSizeChoice(), i -> {
                    TextSizeUtils.setSizeChoice(i);
                    TextSizeUtils.setTextSize(contentText, this, R.dimen.dimen_15);
                });
    }
}
