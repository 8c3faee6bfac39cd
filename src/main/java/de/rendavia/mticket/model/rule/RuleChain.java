package de.rendavia.mticket.model.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * A time is allowed when every rule of the chain allows it.
 */
public final class RuleChain implements Rule {
    private final List<Rule> rules = new ArrayList<>();

    public void addRule(Rule rule) {
        rules.add(rule);
    }

    @Override
    public boolean isAllowed(long time) {
        for (Rule rule : rules) {
            if (!rule.isAllowed(time)) {
                return false;
            }
        }
        return true;
    }
}
