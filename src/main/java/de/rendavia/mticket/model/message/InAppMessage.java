package de.rendavia.mticket.model.message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A message of the backend shown in the app: its placement (type: "fullscreen_launch",
 * "inline_dashboard", "inline_cart"), its frequency (interval: "once", "daily", "weekly",
 * "monthly"), the time it is shown in, its text and its actions, and what this device did with it.
 */
public class InAppMessage
{
    private String id;
    private Date from;
    private Date to;
    private String type;
    private String interval;
    private String title;
    private String content;
    private List<MessageAction> actions;
    private transient MessageHistory history;

    /**
     * @return the actions other than "cancel", in their order.
     */
    public List<MessageAction> getInlineActions()
    {
        List<MessageAction> result = new ArrayList<>();
        if (actions != null) {
            for (MessageAction action : actions) {
                if (!"cancel".equals(action.getType())) {
                    result.add(action);
                }
            }
        }
        return result;
    }

    /**
     * @return all actions, each a button of the dialog.
     */
    public List<MessageAction> getDialogActions()
    {
        return actions;
    }

    /**
     * @return the first "cancel" action, or null.
     */
    public MessageAction getCancelAction()
    {
        if (actions != null) {
            for (MessageAction action : actions) {
                if ("cancel".equals(action.getType())) {
                    return action;
                }
            }
        }
        return null;
    }

    public void addHistory(MessageHistory history) { this.history = history; }
    public MessageHistory getHistory() { return history; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public Date getFrom() { return from; }
    public void setFrom(Date from) { this.from = from; }
    public Date getTo() { return to; }
    public void setTo(Date to) { this.to = to; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getInterval() { return interval; }
    public void setInterval(String interval) { this.interval = interval; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public List<MessageAction> getActions() { return actions; }
    public void setActions(List<MessageAction> actions) { this.actions = actions; }
}
