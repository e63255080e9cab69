/*
 * ARouter injector for MoneyInfoFragment: inject copies the int argument "type" from the
 * fragment's arguments Bundle into its public type field, which gets 0 when the key is absent.
 */
package com.brisavex.common.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MoneyInfoFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MoneyInfoFragment substitute = (MoneyInfoFragment)target;
    substitute.type = substitute.getArguments().getInt("type");
  }
}
