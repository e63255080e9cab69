package com.sellalia.main.activity;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;

import java.util.Arrays;

/**
 * 风格切换: the light (the app's own) or dark (external) skin, which SkinManager loads at the next
 * start.
 */
public class SkinChangActivity extends ChoicePageActivity {

    @Override
    protected void initData() {
        contentText.setText(R.string.ql_skin_next_start);
        addChoices(getString(R.string.ql_skin), Arrays.asList(getResources().getStringArray(R.array.ql_skins)),
                SkinManager.getInstance().isSavedSkinExternal() ? 1 : 0,
                i -> SkinManager.getInstance().saveSkin(i == 1));
    }
}
