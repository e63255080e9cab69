package com.sellalia.router;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The ZHHT account module of brokers 3000 and 40001; builds of other brokers do not hold it.
 */
public interface QqZhhtService extends IProvider {
}
