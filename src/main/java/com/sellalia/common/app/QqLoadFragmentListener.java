/*
 * Deprecated callback reporting a loaded fragment or a failure message.
 */
package com.sellalia.common.app;

import androidx.fragment.app.Fragment;

@Deprecated
public interface QqLoadFragmentListener {
    void loadFragmentSucced(Fragment fragment);

    void loadFragmnetFailed(String message);
}
