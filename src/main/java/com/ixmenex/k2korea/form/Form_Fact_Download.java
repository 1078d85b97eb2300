/*
 * Opens the product search dialog for the factory download form and hands its filter fields, style
 * list and confirm handling to SearchDialogListener.
 */
package com.ixmenex.k2korea.form;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.form.Form_Def_Fact_Download;

//	공장생산내역 가져오기 
public class Form_Fact_Download extends Form_Def_Fact_Download {

	@Override
	protected void popupShowSearchDp() {
		UsDlgListView
			.build(root, new SearchDialogListener(this))
			.setTitle(R.string.dlg_title_select_code_product)
			.show();
	}
	
	
}
