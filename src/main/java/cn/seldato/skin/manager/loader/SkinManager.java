package cn.seldato.skin.manager.loader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;

/**
 * 换肤: hands out the colours of the current skin. The app ships one skin, its own resources, so
 * no external skin is ever loaded.
 */
public class SkinManager {
    private static final SkinManager instance = new SkinManager();
    private Context context;
    private Resources resources;
    private boolean externalSkin;

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Applies the saved skin: the app's own resources. */
    public void load() {
        resources = context.getResources();
        externalSkin = false;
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
