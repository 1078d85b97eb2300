package com.ixmenex.common.form;

/**
 * Base of the listeners a project registers with ProjectManagerBuilder.addDefaultFormListener to
 * adjust a framework form (DefaultForm.onDefault()).
 */
public interface DefaultFormListener {
}
