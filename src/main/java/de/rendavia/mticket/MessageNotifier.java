package de.rendavia.mticket;

/**
 * Receives the clicks on an in-app message's buttons (see {@link MessageDialogManager}).
 */
public interface MessageNotifier
{
    void notifyMessageOpenWebLinkClicked(String link);

    void notifyMessageOpenStoreLinkClicked(String link);

    void notifyMessageInlineDialogCancelClick();

    void notifyMessageFullscreenDialogCancelClick();
}
