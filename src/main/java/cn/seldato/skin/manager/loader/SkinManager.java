package cn.seldato.skin.manager.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;

/**
 * 换肤: hands out the colours of the current skin and tells whether the external (dark) skin is
 * loaded. The skin chosen (saveSkin) is loaded at the next start (load); the colours stay the
 * app's own resources, as the build ships no dark skin package.
 */
public class SkinManager {
    private static final SkinManager instance = new SkinManager();
    private Context context;
    private Resources resources;
    private boolean externalSkin;
    private static final String PREFS = "skin";
    private static final String KEY_EXTERNAL = "external_skin";

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Applies the saved skin. */
    public void load() {
        resources = context.getResources();
        externalSkin = prefs().getBoolean(KEY_EXTERNAL, false);
    }

    /** Saves the skin the next start loads: the external (dark) one or the app's own. */
    public void saveSkin(boolean external) {
        prefs().edit().putBoolean(KEY_EXTERNAL, external).apply();
    }

    public boolean isSavedSkinExternal() {
        return prefs().getBoolean(KEY_EXTERNAL, false);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isExternalSkin() {
        return externalSkin;
    }

    private Resources resources() {
        if (resources == null) {
            load();
        }
        return resources;
    }

    public int getColor(int colorRes) {
        return resources().getColor(colorRes, context.getTheme());
    }

    public ColorStateList convertToColorStateList(int colorRes) {
        return resources().getColorStateList(colorRes, context.getTheme());
    }
}
