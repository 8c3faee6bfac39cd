/*
 * Value type for an action name plus an optional Params holding service, ref and path strings.
 * Both classes compare every field with case-sensitive equals, hash with the usual multiply-by-31
 * scheme and print themselves as JSON-like text. Neither declares a constructor or setters, so
 * from Java code the fields can only be read. Params is an inner, non-static class, so Java code
 * can create one only through an enclosing NextAction instance.
 */
package de.rendavia.mticket.model.category.core;

public class NextAction {
    private String action;
    private Params params;

    public final class Params {
        private String path;
        private String ref;
        private String service;

        public final String getService() {
            return this.service;
        }

        public final String getRef() {
            return this.ref;
        }

        public final String getPath() {
            return this.path;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Params)) {
                return false;
            }
            Params params = (Params) obj;
            String str = this.service;
            if (str != null ? !str.equals(params.service) : params.service != null) {
                return false;
            }
            str = this.ref;
            if (str != null ? !str.equals(params.ref) : params.ref != null) {
                return false;
            }
            str = this.path;
            if (str != null) {
                return str.equals(params.path);
            }
            return params.path == null;
        }

        @Override
        public final int hashCode() {
            int i = 0;
            // Combines the fields as ((h(service) * 31) + h(ref)) * 31 + h(path), with null
            // counting as 0; for "a", "b" and "c" that is (97 * 31 + 98) * 31 + 99 = 96354.
            int hashCode = ((this.service != null ? this.service.hashCode() : 0) * 31) + (this.ref != null ? this.ref.hashCode() : 0);
            if (this.path != null) {
                i = this.path.hashCode();
            }
            return (hashCode * 31) + i;
        }

        @Override
        public final String toString() {
            // With service "s", ref "r" and path "p" this gives {"service":"s", "ref":"r",
            // "path":"p"}; a null field prints as null inside the quotes.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{\"service\":\"");
            stringBuilder.append(this.service);
            stringBuilder.append("\", \"ref\":\"");
            stringBuilder.append(this.ref);
            stringBuilder.append("\", \"path\":\"");
            stringBuilder.append(this.path);
            stringBuilder.append("\"}");
            return stringBuilder.toString();
        }
    }

    public final Params getParams() {
        return this.params;
    }

    public final String getAction() {
        return this.action;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NextAction)) {
            return false;
        }
        NextAction nextAction = (NextAction) obj;
        String str = this.action;
        if (str != null ? !str.equals(nextAction.action) : nextAction.action != null) {
            return false;
        }
        Params params = this.params;
        // Delegates to Params.equals, so params compare field by field.
        if (params != null) {
            return params.equals(nextAction.params);
        }
        return nextAction.params == null;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // 31 * h(action) + h(params), with null counting as 0.
        int hashCode = (this.action != null ? this.action.hashCode() : 0) * 31;
        if (this.params != null) {
            i = this.params.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        // Wraps the fields in a next_action object, for example
        // {"next_action":{"action":"open","params":{...}}}, and embeds Params.toString(); a null
        // params prints as a bare null.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\"next_action\":{\"action\":\"");
        stringBuilder.append(this.action);
        stringBuilder.append("\",\"params\":");
        stringBuilder.append(this.params);
        stringBuilder.append('}');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
