/*
 * Closes the WeChat callback screen once the inherited response handling has run.
 */
package com.evrovia.fwapp.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXEntryActivity extends EntryActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        finish();
    }

}
