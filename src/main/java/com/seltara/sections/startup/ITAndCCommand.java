/*
 * A callback pair through which the terms screen reports agree or disagree, passing itself as the
 * sender.
 */
package com.seltara.sections.startup;

public interface ITAndCCommand {
    public void handleAgree(StartUpTermsFragment sender);
    public void handleDisagree(StartUpTermsFragment sender);
}
