// Stand-in for the obrobex self-promotion ad adapter's class names, as the remote card orders
// name them.
package com.obrobex.zjad;

public class AdClassNames {
    public static final String BANNER = SelfAdConfig.NATIVE_BANNER;
    public static final String NATIVE_CARD = SelfAdConfig.NATIVE;
}
