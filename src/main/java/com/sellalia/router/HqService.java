package com.sellalia.router;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The market-data module's screens, for modules that open or close them.
 */
public interface HqService extends IProvider {
}
