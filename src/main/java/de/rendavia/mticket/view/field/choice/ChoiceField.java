/*
 * Immutable description of an extra input tied to a choice: a length, label, hint and pattern. The
 * constructor trims each string and stores null for a null or blank one. As a result, a blank and
 * a missing label compare equal. equals and hashCode both use all four fields, so equal instances
 * always share a hash code.
 */
package de.rendavia.mticket.view.field.choice;

public final class ChoiceField {

    /**
     * Stored as given, with no range check.
     */
    private final int    length;
    final         String label;
    private final String hint;
    private final String pattern;

    public ChoiceField(int length, String label, String hint, String pattern) {
        this.length = length;
        // For example, " Name " is stored as "Name", while "   " and null are both stored as null.
        if (label != null) {
            String trim = label.trim();
            if (trim.length() > 0) {
                this.label = trim;
            } else {
                this.label = null;
            }
        } else {
            this.label = null;
        }
        if (hint != null) {
            String trim = hint.trim();
            if (trim.length() > 0) {
                this.hint = trim;
            } else {
                this.hint = null;
            }
        } else {
            this.hint = null;
        }
        // The pattern is only trimmed here and not compiled, so an invalid expression is not
        // caught at this point.
        if (pattern != null) {
            String trim = pattern.trim();
            if (trim.length() > 0) {
                this.pattern = trim;
            } else {
                this.pattern = null;
            }
        } else {
            this.pattern = null;
        }
    }

    public final String getHint() {
        return hint;
    }

    public final String getLabel() {
        return label;
    }

    public final int getLength() {
        return length;
    }

    public final String getPattern() {
        return pattern;
    }

    @Override
    public final String toString() {
        return "Field [field2_length=" + length + ", field2_label=" + label + ", field2_hint=" + hint + ", field2_pattern=" + pattern + "]";
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiply-by-31 combination, and a null field contributes 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((hint == null) ? 0 : hint.hashCode());
        result = prime * result + ((label == null) ? 0 : label.hashCode());
        result = prime * result + length;
        result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass is exact here, because the class is final.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ChoiceField other = (ChoiceField) obj;
        if (hint == null) {
            if (other.hint != null) {
                return false;
            }
        } else if (!hint.equals(other.hint)) {
            return false;
        }
        if (label == null) {
            if (other.label != null) {
                return false;
            }
        } else if (!label.equals(other.label)) {
            return false;
        }
        // length is compared as a primitive, while the three strings are compared null-safely.
        if (length != other.length) {
            return false;
        }
        if (pattern == null) {
            if (other.pattern != null) {
                return false;
            }
        } else if (!pattern.equals(other.pattern)) {
            return false;
        }
        return true;
    }

}
