package com.ixmenex.common.form;

import com.ixmenex.R;
import com.ixmenex.common.app.AbstPageFragment;
import com.ixmenex.common.app.AbstPagingableSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;

/**
 * RFID tag encoding: its page writes the codes issued for printed UID labels to tags
 * (Form_Def_Cmn_RfiduidEncode_Exist).
 */
@LayoutById(R.layout.form_def_cmn_rfiduid_encode)
public class Form_Def_Cmn_RfiduidEncode extends AbstPagingableSubMenuFragment {

    @Override
    protected AbstPageFragment newPage() {
        return new Form_Def_Cmn_RfiduidEncode_Exist();
    }
}
