package com.ixmenex.common.app;

import com.ixmenex.common.form.DefaultFormListener;
import com.ixmenex.common.project.ProjectManager;

/**
 * A framework form the project can adjust with a listener registered through
 * ProjectManagerBuilder.addDefaultFormListener.
 */
public interface DefaultForm<L extends DefaultFormListener> {
    Class<L> getDefaultFormListenerClass();

    /**
     * The listener used when the project registered none.
     */
    L getDefaultInstatnt();

    default L onDefault() {
        L listener = ProjectManager.getDefaultFormListener(getDefaultFormListenerClass());
        return listener != null ? listener : getDefaultInstatnt();
    }
}
