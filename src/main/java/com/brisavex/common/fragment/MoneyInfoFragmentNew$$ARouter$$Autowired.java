/*
 * ARouter injector for MoneyInfoFragmentNew: inject copies the int arguments "pageType" and "type"
 * into the fragment's public fields, and Bundle.getInt yields 0 for a missing key, replacing
 * pageType's default of -1.
 */
package com.brisavex.common.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MoneyInfoFragmentNew$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MoneyInfoFragmentNew substitute = (MoneyInfoFragmentNew)target;
    substitute.pageType = substitute.getArguments().getInt("pageType");
    substitute.type = substitute.getArguments().getInt("type");
  }
}
