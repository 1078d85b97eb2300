/*
 * Ties the shop return form to a FormListener whose default instance overrides nothing, so the
 * work date stays editable and the warehouse is used unless a listener returns false.
 */
package com.ixmenex.common.form;

import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.model.Info_QtyTarget;

/**
 * Base of the shop return forms; a project adjusts them through its FormListener.
 */
public abstract class AbstForm_Def_Shop_Return_Regist extends AbstForm_Def_Shop_Work<Info_QtyTarget> implements DefaultForm<AbstForm_Def_Shop_Return_Regist.FormListener> {

    /**
     * The class returned here and the instance from getDefaultInstatnt agree: both are
     * FormListener, the instance being an empty anonymous one.
     */
    @Override
    public Class<FormListener> getDefaultFormListenerClass() {
        return FormListener.class;
    }

    @Override
    public FormListener getDefaultInstatnt() {
        return new FormListener() {
        };
    }

    public interface FormListener extends DefaultFormListener {
        default boolean canModifyWorkDate() {
            return true;
        }

        default boolean useWareHouse() {
            return true;
        }
    }
}
