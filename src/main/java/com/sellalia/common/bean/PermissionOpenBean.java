package com.sellalia.common.bean;

/**
 * A request that carries the account only (its senders set nothing more).
 */
public class PermissionOpenBean extends BaseBean {
}
