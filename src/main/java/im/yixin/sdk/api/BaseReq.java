/*
 * Base for requests that write themselves into a Bundle. toBundle stores a fixed command type and
 * the transaction string, and fromBundle restores only the transaction.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

/**
 * Base request.
 * 
 */
public abstract class BaseReq {
    /**
     * Transaction to identify a request.
     */
    public String transaction;

    /**
     * Checks the arguments.
     * 
     * @return true if checking ok, false otherwise.
     */
    public abstract boolean checkArgs();

    /**
     * Subclasses call this first, so every request bundle carries command type 1 and the
     * transaction.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt("_yxapi_command_type", 1);
        // A null transaction is stored as a null string under the key, not left out.
        bundle.putString("_yxapi_basereq_transaction", this.transaction);
    }

    public void fromBundle(Bundle bundle) {
        // The command type is not read back; transaction is null if the key is absent.
        transaction = bundle.getString("_yxapi_basereq_transaction");
    }
}
