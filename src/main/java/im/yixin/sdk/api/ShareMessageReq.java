/*
 * Response type restored from a Bundle; its toBundle writes only the base class fields.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public class ShareMessageReq extends BaseResp{
    public ShareMessageReq() {

    }
    public ShareMessageReq(Bundle bundle) {
        fromBundle(bundle);
    }


    @Override
    public final void toBundle(Bundle bundle) {
        super.toBundle(bundle);
    }


}
