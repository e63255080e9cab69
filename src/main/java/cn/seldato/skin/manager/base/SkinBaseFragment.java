package cn.seldato.skin.manager.base;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's fragments; they take their colours from SkinManager.
 */
public class SkinBaseFragment extends Fragment {
}
