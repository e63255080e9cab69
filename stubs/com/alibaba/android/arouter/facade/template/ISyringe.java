/*
 * Stand-in for ARouter (com.alibaba:arouter-api); see RouteType.
 */
package com.alibaba.android.arouter.facade.template;

/** Fills a page's fields from its extras; found by ARouter.inject as Page$$ARouter$$Autowired. */
public interface ISyringe {
    void inject(Object target);
}
